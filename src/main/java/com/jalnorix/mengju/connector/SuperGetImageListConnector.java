/*
 * Fetches the image list for one id with a GET built by formatApiUrlByChaoNeng, and exposes the
 * same URL through getImageUrl.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.ImageInfo;

public class SuperGetImageListConnector extends Super_BaseConnector {

	public SuperGetImageListConnector(Context context) {
		super(context);
	}

	public final String img_url = "imageList/%d?";// 装图

	public void getImageList(int id, GetCacheDataLaterConnectionCallback<ImageInfo> callback) {
		String url = super.formatApiUrlByChaoNeng(img_url, id);

		// Per-id cache name: id 7 gives "imageList7".
		super.AsyncGet(url, "imageList" + id, ImageInfo.class, callback);
	}

	public String getImageUrl(int id) {
		return super.formatApiUrlByChaoNeng(img_url, id);
	}

}
