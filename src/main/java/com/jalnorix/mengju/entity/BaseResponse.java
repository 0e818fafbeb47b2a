/*
 * Supplies serializable code, msg and ret fields to subclasses such as UserInfo.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;

public class BaseResponse implements Serializable {
	public static final long serialVersionUID = 1L;
	public int code;
	public String msg;
	public int ret;
}
