/*
 * Response wrapper extending BaseResponse whose data field holds an InfoResponse.Info.
 */
package com.jalnorix.mengju.connector;

import com.jalnorix.mengju.connector.response.InfoResponse;
import com.jalnorix.mengju.entity.BaseResponse;

/**
 * 获取用户、昵称、头像等信息
 * 
 */

public class ChwUserInfoResponse extends BaseResponse {

	public InfoResponse.Info data;
}
