/*
 * Adds two string fields, data and avatar, to the BaseResponse fields.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

public class UploadHeadImageResponse extends BaseResponse{
	public String data;
    public String avatar;
}
