/*
 * Tells whether the device's Android SDK level is at least apiNo.
 */
package com.jalnorix.mengju.util;

import android.os.Build;

public class APIUtil {

	/**
	 * 版本是否支持
	 * 
	 * @param apiNo
	 * @return
	 */
	public static boolean isSupport(int apiNo) {
		return Build.VERSION.SDK_INT >= apiNo;
	}

}
