// Stand-in for the Umeng social SDK's WeChat handler, which no registry serves: holds the app id
// and secret; there is no WeChat client to register with.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
    public final String appId;
    public final String appSecret;
    public boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public void addToSocialSDK() {
    }
}
