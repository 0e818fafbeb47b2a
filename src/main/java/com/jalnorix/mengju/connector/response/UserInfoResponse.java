/*
 * Serializable user record that does not extend BaseResponse. It keeps its own ResultCode,
 * ResultDescripts and ret fields, plus login, profile and nested UserInfo data.
 */
package com.jalnorix.mengju.connector.response;

import android.provider.ContactsContract;

import com.jalnorix.mengju.entity.OpenLogin;
import com.jalnorix.mengju.entity.UserInfo;

import java.io.Serializable;
import java.util.List;

public class UserInfoResponse implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized forms readable after compatible changes
	 * to the fields.
	 */
	private static final long serialVersionUID = 1L;
    public String UserId;// 用户ID
	public String Nickname;// 用户昵称
	public String Avatar;// 用户头像地址
	public int Gender;// 用户性别
	public String AccessKey;// accesskey 访问凭证
	public String UserCode;
	public String Gold;// 用户金币
	public int ResultCode;
	public String ResultDescripts;
    public int ret;
	public List<OpenLogin> OpenLogins;
	public boolean ProfileRequested;
	public int Id;
	public ContactsContract.Profile Profile;
	public String ExtData;
    public UserInfo data;
}
