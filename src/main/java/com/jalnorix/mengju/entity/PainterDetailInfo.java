/*
 * Holds a code and one DetailInfo record with id, avatar, nickname, gender and pass, like and
 * original counts.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;

/**
 * 选手信息
 * 
 */
public class PainterDetailInfo implements Serializable {
	public int code;
	public DetailInfo data;

	public class DetailInfo {
		public int id;
		public String avatar;
		public String nickname;
		public int gender; // 性别
		public int guessPass; // 通过数
		public int likedNum;// 赞数
		public int originalNum;// 原创作品数
	}
}
