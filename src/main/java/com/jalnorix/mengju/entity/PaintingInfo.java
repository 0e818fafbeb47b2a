/*
 * Holds a result code and a list of PaintList posts.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PaintingInfo implements Serializable {
	public int code;
	public ArrayList<PaintList> data;
}
