/*
 * Holds a code and a list of PainterInfo works with id, picture, time and likes.
 */
package com.jalnorix.mengju.entity;

import java.util.ArrayList;

/**
 * 选手列表作品item
 *
 *
 */
public class PainterDetail {
	public int code;
	public ArrayList<PainterInfo> data;

	public class PainterInfo {
		public String id; // 作品id
		public String picture;
		public long createTime; // 创建时间戳
		public int like; // 投票数
	}

}
