/*
 * Holds a response code with a comment's ids, author, content and time.
 */
package com.jalnorix.mengju.entity;

public class AddComent {
	
	public int code, aid, id, floor, status, uid;
	public String avatar, content, nickname, cid;
	public long createTime;

}
