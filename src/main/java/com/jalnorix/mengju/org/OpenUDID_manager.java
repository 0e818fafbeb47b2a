/*
 * Keeps a per-install device id in a static cache loaded from SharedPreferences. sync() must run
 * before getOpenUDID(), which returns null until then, and all access is synchronized on the
 * class.
 */
package com.jalnorix.mengju.org;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识（DeviceKey）：每次安装生成一次随机 id，保存在 SharedPreferences 中，之后一直不变。
 */
public class OpenUDID_manager {

    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";

    private static String sOpenUDID;

    /**
     * The first call reads the stored id or creates and stores a new one. Later calls return at
     * once.
     */
    public static synchronized void sync(Context context) {
        if (sOpenUDID != null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(PREF_KEY, null);
        if (id == null) {
            // UUID.randomUUID 使用 SecureRandom
            id = UUID.randomUUID().toString().replace("-", "");
            // commit() writes to disk synchronously, so the new id is saved before it is cached.
            sp.edit().putString(PREF_KEY, id).commit();
        }
        sOpenUDID = id;
    }

    public static synchronized boolean isInitialized() {
        return sOpenUDID != null;
    }

    public static synchronized String getOpenUDID() {
        return sOpenUDID;
    }
}
