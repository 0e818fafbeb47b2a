/*
 * Fetches a painter's works and profile with GET requests built by formatApiUrlByMengju. Each
 * fetch passes an empty string as the second AsyncGet argument, the slot where other connectors
 * pass a cache name such as top_cache_name. Two further methods only build a URL string with
 * formatApiUrlByChaoNeng and send nothing.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.PainterDetail;
import com.jalnorix.mengju.entity.PainterDetailInfo;

public class ComicerDeatilConnector extends Super_BaseConnector {

	public ComicerDeatilConnector(Context context) {
		super(context);
	}

	private final String painter_url = "painting/userOriginal?lastId=%d";
	private final String comicer_detail = "user/painterInfo?id=%s";
	/**
	 * Same path as painter_url with an extra id parameter; getOtherPainterInfo fills lastId first,
	 * then id.
	 */
	private final String other_painter_url = "painting/userOriginal?lastId=%d&id=%s";

	public void getPainterInfo(String id, GetCacheDataLaterConnectionCallback<PainterDetail> callback) {
		String url = super.formatApiUrlByMengju(painter_url, id);

		super.AsyncGet(url, "", PainterDetail.class, callback);
	}

	public void getPainterDetail(String id, GetCacheDataLaterConnectionCallback<PainterDetailInfo> callback) {
		String url = super.formatApiUrlByMengju(comicer_detail, id);

		super.AsyncGet(url, "", PainterDetailInfo.class, callback);
	}

	/**
	 * Formats painter_url with no arguments and only returns the string.
	 */
	public String getTagAPI() {
		return super.formatApiUrlByChaoNeng(painter_url);
	}

	/**
	 * 实际用 的other_painter_url
	 */
	public void getOtherPainterInfo(String lastId, String id, GetCacheDataLaterConnectionCallback<PainterDetail> callback) {
		String url = super.formatApiUrlByMengju(other_painter_url, lastId, id);

		super.AsyncGet(url, "", PainterDetail.class, callback);
	}

	public String getSearchAPI(String tag) {

		return super.formatApiUrlByChaoNeng(other_painter_url, tag, 0);
	}

}
