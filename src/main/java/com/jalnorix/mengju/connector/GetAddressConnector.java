/*
 * Requests the user's shipping address with a GET built by formatApiUrlByMengju. Through getAPI it
 * also exposes the same path built by formatApiUrlByChaoNeng, without sending anything.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.AddressInfo;

public class GetAddressConnector extends Super_BaseConnector {

	public GetAddressConnector(Context context) {
		super(context);
	}

	private final String get_address = "user/shippingAddress";// 获取用户收货地址

	public void getAddress(GetCacheDataLaterConnectionCallback<AddressInfo> callback) {
		String url = super.formatApiUrlByMengju(get_address);

		// The callback is typed to AddressInfo, the same class passed here.
		super.AsyncGet(url, "", AddressInfo.class, callback);
	}

	public String getAPI() {
		return super.formatApiUrlByChaoNeng(get_address);
	}

}
