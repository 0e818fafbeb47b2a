/*
 * Adds the logged-in user's UserInfo and the access key string ak to the BaseResponse fields.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.UserInfo;

public class LoginResponse extends BaseResponse {
	public UserInfo info;
    public String ak;  // accesskey
}
