/*
 * Loads a painting's detail and its comment pages with GET requests built by formatApiUrlByMengju.
 * getDetailCommentAPI builds the comment URL with formatApiUrlByChaoNeng instead and returns it
 * without sending.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.connector.response.ActDetailComResponse;
import com.jalnorix.mengju.connector.response.PaintDetailResponse;

public class GetPainterComicConnector extends Super_BaseConnector {

	public GetPainterComicConnector(Context context) {
		super(context);
	}

	/**
	 * Both paths here begin with a slash, unlike the paths in most other connectors.
	 */
	private final String painting_detail_url = "/painting/originalDetail?id=%s";
	/**
	 * Four placeholders, which both callers fill in the order id, lastId, lastTime, type.
	 */
	private final String paintingComment_detail_comment = "/paintingComment/comments?id=%s&lastId=%d&lastTime=%s&type=%s";

	public void getDetail(String id, GetCacheDataLaterConnectionCallback<PaintDetailResponse> callback) {
		String url = super.formatApiUrlByMengju(painting_detail_url, id);

		super.AsyncGet(url, "", PaintDetailResponse.class, callback);
	}

	/**
	 * Only builds the string; the int and long arguments go into the placeholders in the order
	 * given.
	 */
	public String getDetailCommentAPI(int id, int lastId, long lastTime, int type) {

		return super.formatApiUrlByChaoNeng(paintingComment_detail_comment, id, lastId, lastTime, type);
	}

	public static final String special_url = "getActivityList?lastId=%d";
	public static final String special_cache_name = "painting_image_cache_data";

	public void getCommentDetail(String id, String lastId, long lastTime, int type,
			GetCacheDataLaterConnectionCallback<ActDetailComResponse> callback) {
		String url = super.formatApiUrlByMengju(paintingComment_detail_comment, id, lastId, lastTime, type);

		super.AsyncGet(url, "", ActDetailComResponse.class, callback);
	}

}
