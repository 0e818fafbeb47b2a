/*
 * Lazily creates one MeoHttp2 service from MainRetrofit's second adapter, under a lock so
 * concurrent callers share it; HOST is that adapter's endpoint.
 */
package com.jalnorix.mengju.retrofit;

/**
 * 单例
 *
 */
public class MainFactory2 {

    private static MeoHttp2 mGuDong;
    protected static final Object monitor = new Object();

    public static String HOST = "http://www.app-backend.example/api/";

    public static MeoHttp2 getInstance() {
        synchronized (monitor) {
            if (mGuDong == null) {
                mGuDong = new MainRetrofit().getOldService();
            }
            return mGuDong;
        }
    }
}
