/*
 * Carries a token, Nickname, url, gender, ChannelId and PlatformName; the field names keep their
 * capitals.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;

/**
 * 平台登录返回实体
 *
 */
public class OpenLogin implements Serializable{

	private static final long serialVersionUID = 1L;

	public String token;
	public String Nickname;
	public String url;
	public int gender;
	public String ChannelId;
	public String PlatformName;

}
