/*
 * Provides one shared MeoHttp service for the process, created lazily by MainRetrofit on first
 * use.
 */
package com.jalnorix.mengju.retrofit;

/**
 * 单例
 *
 */
public class MainFactory {

    private static MeoHttp mGuDong;
    protected static final Object monitor = new Object();

    /**
     * Public and not final, so other code can change it at runtime.
     */
    public static String HOST = "http://api.app-backend.example/";

    public static MeoHttp getInstance() {
        // Locking on monitor makes sure concurrent first callers create the service only once.
        synchronized (monitor) {
            if (mGuDong == null) {
                mGuDong = new MainRetrofit().getService();
            }
            return mGuDong;
        }
    }
}
