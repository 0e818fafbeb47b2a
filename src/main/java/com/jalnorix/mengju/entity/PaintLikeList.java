/*
 * Holds one liking user's id, avatar and role.
 */
package com.jalnorix.mengju.entity;

public class PaintLikeList {

	public int id;
	public String avatar;
	public String role; 

}
