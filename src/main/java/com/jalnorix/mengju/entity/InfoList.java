/*
 * Holds one info entry with string id and times plus an InfoEntity list.
 */
package com.jalnorix.mengju.entity;

import java.util.List;

public class InfoList {

	public String id;
	public String url;
	public String type;
	public String title;
	public String category;
	public String coverImage;
	public String create_time;
	public String postTime;
	public long time;
	public List<InfoEntity> list;

}
