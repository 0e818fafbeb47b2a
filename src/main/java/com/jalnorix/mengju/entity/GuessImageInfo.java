/*
 * Holds one serializable guess image entry with its id, like counts, chance, title, image list,
 * cover and file name.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;

public class GuessImageInfo implements Serializable{
	public int code;
	public int id;
	public int liked;
	public int chance;
	public int like;
	public String title;
	public String pan; // 网盘地址
	public String panPw; // 网盘提取密码
	public String cp; // 作者
	public String[] images;
	public String coverImage;
	public String fileName;
}
