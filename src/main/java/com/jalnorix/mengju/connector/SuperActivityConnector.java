/*
 * Fetches the news list and single news items with GET requests built by formatApiUrlByChaoNeng.
 * The first list request and each detail are cached under fixed names. getInfoMore uses the
 * five-argument AsyncGet and passes two nulls in place of a cache name.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.connector.response.InfoDetailResponse;
import com.jalnorix.mengju.connector.response.InfoResponse;

public class SuperActivityConnector extends Super_BaseConnector {

	/**
	 * The lastTime argument is the only value put into this path.
	 */
	private final String info_url = "/news?lastTime=%s";

	private final String info_detail_url = "/newsdetail?id=%d";

	public SuperActivityConnector(Context context) {
		super(context);
	}

	public void getInfo(long lastTime, GetCacheDataLaterConnectionCallback<InfoResponse> callback) {
		String url = super.formatApiUrlByChaoNeng(info_url, lastTime);

		super.AsyncGet(url, "mengju_info", InfoResponse.class, callback);
	}

	public void getInfoMore(long lastTime, ConnectionCallback<InfoResponse> callback) {
		String url = super.formatApiUrlByChaoNeng(info_url, lastTime);

		super.AsyncGet(url, null, null, InfoResponse.class, callback);

	}

	/**
	 * Formats info_url without a lastTime and returns only the string.
	 */
	public String getAPI() {

		return super.formatApiUrlByChaoNeng(info_url);
	}

	public String getDetailAPI(int id) {

		// Builds the same URL that getDetail requests for this id.
		return super.formatApiUrlByChaoNeng(info_detail_url, id);
	}

	public void getDetail(int id, GetCacheDataLaterConnectionCallback<InfoDetailResponse> callback) {
		String url = super.formatApiUrlByChaoNeng(info_detail_url, id);

		// The cache name includes the id, so each item gets its own entry: id 42 gives
		// "mengju_info_detail_42".
		super.AsyncGet(url, "mengju_info_detail_" + id
				+ "", InfoDetailResponse.class, callback);
	}
}
