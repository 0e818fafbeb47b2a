/*
 * Carries the Icon, Url, Text, Title and Image strings for one share.
 */
package com.jalnorix.mengju.entity;

/**
 * 分享信息实体类
 *
 */
public class ShareInfoEntity {

	public String Icon;
	public String Url;
	public String Text;
	public String Title;
	public String Image;

}
