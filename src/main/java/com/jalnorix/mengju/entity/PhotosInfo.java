/*
 * Holds a code, count, page count and a list of PhotosDataInfo.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotosInfo implements Serializable {
	public int code;
	public int count;
	public int pages;
	public ArrayList<PhotosDataInfo> data;
}
