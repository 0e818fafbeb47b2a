/*
 * Holds a result code and one addressee, phone and address record.
 */
package com.jalnorix.mengju.entity;

public class AddressInfo {
	public int code;
	public AddressDetail data;

	public class AddressDetail{
		public String addressee;
		public String phone;
		public String address;
	}
}
