/*
 * Holds a code, a count and a list of ActiveDataInfo entries.
 */
package com.jalnorix.mengju.entity;

import java.util.ArrayList;

public class ActivelInfo {
	public int code, count;
	public ArrayList<ActiveDataInfo> data;

}
