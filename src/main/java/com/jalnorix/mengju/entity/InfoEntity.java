/*
 * Describes one info item: title, category, cover, id, time, type and showBottom.
 */
package com.jalnorix.mengju.entity;

public class InfoEntity {
	
	public long time;
	public String title;
	public String category; // 新闻 新番 预览
	public String coverImage;
	public int id;
	public boolean showBottom;
	public int type;
	
	
}
