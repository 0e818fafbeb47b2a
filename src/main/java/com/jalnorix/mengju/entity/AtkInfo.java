/*
 * Holds a result code and a single atk string, nothing else.
 */
package com.jalnorix.mengju.entity;

public class AtkInfo {
	public int code;
	public String atk;
}
