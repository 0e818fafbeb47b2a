/*
 * Serializable wrapper pairing a response code with a list of TagDataInfo entries.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;
import java.util.List;

public class TagInfo implements Serializable {
	public int code;
	public List<TagDataInfo> data;
}
