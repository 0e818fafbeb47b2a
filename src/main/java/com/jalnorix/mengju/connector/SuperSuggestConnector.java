/*
 * Sends user feedback as a signed POST to the feedback endpoint and reports the parsed
 * BaseResponse through the callback.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;
import android.os.Build;

import com.jalnorix.mengju.Config;
import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.VerificationCodeEncrypted;

import java.util.HashMap;
import java.util.Map;

public class SuperSuggestConnector extends Super_BaseConnector {

	private final String suggest_url = "feedback";

	public SuperSuggestConnector(Context context) {
		super(context);
	}

	public void doSuggest(String mail, String content,
			ConnectionCallback<BaseResponse> callback) {
		// The signature is the MD5 of mail, the time in seconds and the app key joined together,
		// e.g. mail "a@b" and ts 1000 give md5 of "a@b1000" followed by the key; the same ts is
		// posted alongside it.
		long ts = System.currentTimeMillis() / 1000;
		String key = mail + ts + Config.APP_MD5_KEY;
		String sign = VerificationCodeEncrypted.md5(key);

		String url = formatApiUrlByChaoNeng(suggest_url);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("dk", AppConstants.DeviceKey);
		params.put("mail", mail);
		params.put("content", content);
		params.put("ts", ts + "");
		params.put("sign", sign);
		params.put("v", AppConstants.VERSION_NAME);
		// Device model and OS release joined by a hyphen.
		params.put("osv", Build.MODEL + "-" + Build.VERSION.RELEASE);
		// This overload passes an empty cache name, so the reply is not written to disk.
		super.AsyncPost(url, params, BaseResponse.class, callback);
	}

	public String getAPI() {
		return formatApiUrlByChaoNeng(suggest_url);
	}

}
