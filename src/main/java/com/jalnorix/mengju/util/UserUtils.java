/*
 * Keeps the current user in a static field; a non-null value means logged in.
 */
package com.jalnorix.mengju.util;

import com.jalnorix.mengju.entity.UserInfo;

public class UserUtils {
	public static UserInfo userinfo;
	
	public static boolean isLogin(){
		if(userinfo != null)
			return true;
		return false;
	}

}
