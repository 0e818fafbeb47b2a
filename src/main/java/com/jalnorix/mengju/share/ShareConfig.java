/*
 * Holds the app IDs and secrets passed to the Weibo, WeChat and QQ share setup.
 */
package com.jalnorix.mengju.share;

public class ShareConfig {


    public final static String APP_SHARE_WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
    public final static String APP_SHARE_WEIBO_SECRET = "YOUR_WEIBO_APP_SECRET";

    /**
     * Unlike the other keys, the WeChat pair is not final and can be reassigned before sharing.
     */
    public static String APP_SHARE_WX_APP_ID = "YOUR_WX_APP_ID";
    public static String APP_SHARE_WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    public final static String APP_SHARE_QQ_APP_ID = "YOUR_QQ_APP_ID";
    public final static String APP_SHARE_QQ_APP_KEY = "YOUR_QQ_APP_KEY";

}
