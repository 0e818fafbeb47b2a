/*
 * Holds one serializable painting post with author, picture, content, like count, like state and
 * liking users. Only likedNum and liked have accessors; the other fields are read and written
 * directly.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;
import java.util.List;

public class PaintList implements Serializable {

	public String oid;
	public String uid;
	public String avatar;
	public String nickname;
	public long createTime;
	public String picture;
	public String content;
	public int  likedNum;
	public int liked;

	public List<PaintLikeList> likedUsers;

	public int getLikedNum() {
		return likedNum;
	}
	public void setLikedNum(int likedNum){
		this.likedNum=likedNum;
	}
	public int getLiked(){
		return liked;
	}
	public void setLiked(int liked){
		this.liked=liked;
	}


}
