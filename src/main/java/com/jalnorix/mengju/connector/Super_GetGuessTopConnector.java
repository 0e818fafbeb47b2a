/*
 * Requests the guessing leaderboard as a GuessTopInfo through the ChaoNeng URL builder and exposes
 * the same URL through getAPI.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.GuessTopInfo;

public class Super_GetGuessTopConnector extends Super_BaseConnector{
	
	private final String guesstop_url = "guessLeaderboard";
	
	public Super_GetGuessTopConnector(Context context) {
		super(context);
	}

	public void getGuessTop(GetCacheDataLaterConnectionCallback<GuessTopInfo> callback){
		String guessUrl = formatApiUrlByChaoNeng(guesstop_url);
		// The empty cache name means the reply is not saved.
		AsyncGet(guessUrl, "", GuessTopInfo.class, callback);
	}
	
	public String getAPI(){
		return formatApiUrlByChaoNeng(guesstop_url);
	}

}
