/*
 * Holds one comic news item: id, title, category, cover and post time.
 */
package com.jalnorix.mengju.entity;

public class ComicNewsItemList {
	
	public String category;
	public int id;
	public String title;
	public long postTime;
	public String coverImage;

}
