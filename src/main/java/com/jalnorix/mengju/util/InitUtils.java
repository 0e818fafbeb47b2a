/*
 * Startup helpers that fill AppConstants. initPackageVersion sets the package name, version code
 * and name, the version query suffix and the stored cookie from SharedPreferencesUtils;
 * initDeviceKey takes a device key from OpenUDID_manager. getChannelName reads the UMENG_CHANNEL
 * manifest meta-data. getUserAgent joins a cached WebView's default agent with package, channel
 * and version values, so initPackageVersion should run first for those fields to be filled.
 */
package com.jalnorix.mengju.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalnorix.mengju.org.OpenUDID_manager;

public class InitUtils {

	static WebView webview = null;

	/**
	 * 初始化论坛，开启log输出
	 *
	 * @param ctx
	 */
	public static void initForum(Context ctx) {
		initForum(ctx, false);
	}

	public static void initForum(Context ctx, boolean isLog) {
		initForum(ctx, AppConstants.TAG_BOX, isLog);
	}

	public static void initForum(Context ctx, String tag) {
		initForum(ctx, tag, false);
	}

	/**
	 * Every initForum overload ends here, and it sets AppConstants.isLog to true whatever tag or
	 * isLog is passed.
	 */
	public static void initForum(Context ctx, String tag, boolean isLog) {
		AppConstants.isLog = true;
	}

	public static void initDeviceKey(Context context) {
		// Syncs only when no key is cached; if OpenUDID_manager is still not initialized after
		// sync, DeviceKey stays empty and a later call tries again.
		if (StringUtils.isEmpty(AppConstants.DeviceKey)) {
			OpenUDID_manager.sync(context);
			if (OpenUDID_manager.isInitialized())
				AppConstants.DeviceKey = OpenUDID_manager.getOpenUDID();
		}
	}

	/**
	 * 获得渠道名称
	 *
	 * @param ctx
	 * @return
	 */
	public static String getChannelName(Context ctx) {
		if (ctx == null) {
			return null;
		}
		String channelName = null;
		try {
			PackageManager packageManager = ctx.getPackageManager();
			if (packageManager != null) {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
						PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					if (applicationInfo.metaData != null) {
						Object object = applicationInfo.metaData.get("UMENG_CHANNEL");
						if (object != null)
							channelName = object.toString() + "";
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelName;
	}

	/**
	 * 初始化包名、版本号等信息
	 *
	 * @param context
	 */
	public static void initPackageVersion(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			AppConstants.PACKAGE_NAME = context.getPackageName();
			PackageInfo pinfo = pm.getPackageInfo(AppConstants.PACKAGE_NAME, PackageManager.GET_CONFIGURATIONS);
			AppConstants.VERSION_CODE = pinfo.versionCode;
			AppConstants.VERSION_NAME = pinfo.versionName;
			AppConstants.VersionNumber = "&v=" + pinfo.versionName;
			AppConstants.PHPSESSID = SharedPreferencesUtils.getString(context, "cookie", "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回useragent
	 *
	 * @param context
	 * @return
	 */
	public static String getUserAgent(Context context) {
		if (webview == null) {
			// Created once with the first caller's context and kept in a static field for later
			// calls.
			webview = new WebView(context);
		}
		WebSettings wSet = webview.getSettings();
		String useragent = wSet.getUserAgentString() + ";" + AppConstants.PACKAGE_NAME + "/sample.example//dis:"
				+ AppConstants.CHANNEL + ":" + AppConstants.VERSION_NAME;
		// 处理useragent中的全角空格
		if (useragent.indexOf("　") != -1) {
			useragent = useragent.replace("　", "ZTE U988S");
			if (useragent.indexOf("　") != -1) {
				useragent = useragent.replaceAll("　", "");
			}
		}
		return useragent;
	}

}
