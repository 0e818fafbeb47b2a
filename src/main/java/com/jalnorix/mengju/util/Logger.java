/*
 * Writes debug and error log lines only while AppConstants.isLog is set, using a fixed tag unless
 * one is given.
 */
package com.jalnorix.mengju.util;

import android.util.Log;

/**
 * 日志输出，只在 AppConstants.isLog 打开时（InitUtils.initForum）输出。
 */
public class Logger {

    private static final String TAG = AppConstants.TAG_BOX;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (AppConstants.isLog) {
            // String.valueOf turns a null message into the text "null" before logging.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (AppConstants.isLog) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
