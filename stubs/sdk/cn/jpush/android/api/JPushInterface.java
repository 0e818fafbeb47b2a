// Stand-in for the JPush SDK, which no registry serves: registers nothing and delivers nothing;
// receiver/MyReceiver only ever sees what a caller broadcasts itself.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
    }

    /** 未注册，没有推送 ID */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
