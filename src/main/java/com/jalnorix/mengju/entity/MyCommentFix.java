/*
 * Holds one serializable comment with author, content, floor, status, an optional reply and an
 * image.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;

public class MyCommentFix implements Serializable {
	/**
	 * Changing this fixed id makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3847387343979042928L;
	public int id;
	public String avatar;
	public String content;
	public long createTime;
	public String nickname;
	public int floor; // 楼层
	public int status; // 状态
	public String cid;
	public CommentReply reply;
	public String image;

	/**
	 * Leaves every field at its default: null for references, 0 for numbers.
	 */
	public MyCommentFix() {

	}

	/**
	 * The parameter order differs from the field order: id comes eighth, after cid.
	 */
	public MyCommentFix(String avatar, String content, long createTime,
			String nickname, int floor, int status, String cid, int id,
			CommentReply reply, String image) {
		this.id = id;
		this.avatar = avatar;
		this.content = content;
		this.createTime = createTime;
		this.nickname = nickname;
		this.floor = floor;
		this.status = status;
		this.cid = cid;
		this.reply = reply;
		this.image = image;
	}
}
