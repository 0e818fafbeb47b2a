/*
 * Requests the guessing game, the default round as a GuessInfo and answer replies as an ImageInfo,
 * through the ChaoNeng URL builder with no named cache.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.GuessInfo;
import com.jalnorix.mengju.entity.ImageInfo;

public class Super_GetGuessConnector extends Super_BaseConnector{
	
	/**
	 * The trailing "?" makes the builder add "&" before the shared parameters, giving
	 * "guess?&dk=...".
	 */
	private final String guess_url = "guess?";
	
	private final String guess_right_url = "guess?result=%d";
	
	public Super_GetGuessConnector(Context context) {
		super(context);
	}

	public void getGuessDefault(GetCacheDataLaterConnectionCallback<GuessInfo> callback){
		String guessUrl = formatApiUrlByChaoNeng(guess_url);
		AsyncGet(guessUrl, "", GuessInfo.class, callback);
	}
	public String getAPI(){
		return formatApiUrlByChaoNeng(guess_url);
	}
	
	/**
	 * 带上竞猜结果请求
	 */
	public void getGuessRightDefault(int result,GetCacheDataLaterConnectionCallback<ImageInfo> callback){
		// The result value replaces the placeholder, e.g. 1 gives "guess?result=1&dk=...".
		String guessUrl = formatApiUrlByChaoNeng(guess_right_url,result);
		AsyncGet(guessUrl, "", ImageInfo.class, callback);
	}
	
	public void getGuessFromRightDefault(int result,GetCacheDataLaterConnectionCallback<ImageInfo> callback){
		// Requests the plain guess URL without result and parses the reply as ImageInfo.
		String guessUrl = formatApiUrlByChaoNeng(guess_url);
		AsyncGet(guessUrl, "", ImageInfo.class, callback);
	}
}
