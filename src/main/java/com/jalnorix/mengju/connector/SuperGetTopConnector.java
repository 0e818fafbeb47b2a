/*
 * Requests the leaderboard with a GET built by formatApiUrlByChaoNeng, caching it under
 * top_cache_name, and returns the same URL through getAPI.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.SpecialInfo;

public class SuperGetTopConnector extends Super_BaseConnector {

	public SuperGetTopConnector(Context context) {
		super(context);
	}

	/**
	 * Public and static, so the cache name can be read without an instance.
	 */
	public final static String top_cache_name = "top_cache_name";
	private final String top_url = "leaderboard";

	public void getTopList(GetCacheDataLaterConnectionCallback<SpecialInfo> callback) {

		String url = super.formatApiUrlByChaoNeng(top_url);

		super.AsyncGet(url, top_cache_name, SpecialInfo.class, callback);
	}

	public String getAPI() {

		return super.formatApiUrlByChaoNeng(top_url);
	}

}
