/*
 * Reads and writes typed values in one private SharedPreferences file named by SHARED_NAME_INVEST,
 * with key-name constants for callers. Setters commit synchronously. Getters swallow any exception
 * and return the caller's default, so a value of another type stored under the same key reads back
 * as the default instead of throwing.
 */
package com.jalnorix.mengju.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class MSettings {

	/**
	 * Not final, unlike the other keys, so code can reassign it.
	 */
	public static String KEY_INDEX = "index";
	public static final String KEY_USER_NAME = "userName";
	public static final String KEY_USER_PASS = "userPass";
	public static final String KEY_DESC1 = "keyDesc1";
	public static final String KEY_DESC2 = "keyDesc2";
	public static final String KEY_MESS = "key_mess";
	public static final String KEY_MESS1 = "key_mess_two";
	public static final String KEY_SC = "shoucang";

	public static final String IS_LOGIN = "isLogin";

	public static final String IS_PASS = "isPass";
	public static final String IS_SIGN = "签到";

	public static final String USER_REAL_NAME = "realname";

	public static final String SHARED_NAME_INVEST = "sharedName";

	public static void setPref(Context context, String Key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(MSettings.SHARED_NAME_INVEST,
				Context.MODE_PRIVATE).edit();
		// commit writes to disk on the calling thread, and its boolean result is ignored.
		editor.putString(Key, value).commit();
	}

	public static String getPref(Context context, String key, String defaultValue) {
		String value = defaultValue;
		try {
			value = context.getSharedPreferences(MSettings.SHARED_NAME_INVEST, Context.MODE_PRIVATE).getString(key,
					defaultValue);
		} catch (Exception e) {
		}
		return value;
	}

	public static void remove(Context context, String key) {
		// Removes the key whatever its value type, unlike removePref.
		context.getSharedPreferences(MSettings.SHARED_NAME_INVEST, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	/**
	 * 文件的读取,int
	 *
	 * @param context
	 *            Context
	 * @param key
	 *            变量名
	 * @param defaultValue
	 *            返回默认值
	 * @return
	 */
	public static int getPref(Context context, String key, Integer defaultValue) {
		// An int default reaches this method through boxing, since no getPref overload takes a
		// primitive int. A null default throws NullPointerException while being unboxed here,
		// before the try.
		int value = defaultValue;
		try {
			value = context.getSharedPreferences(MSettings.SHARED_NAME_INVEST, Context.MODE_PRIVATE).getInt(key,
					defaultValue);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * 文件的保存
	 *
	 * @param context
	 *            Context
	 * @param Key
	 *            变量名
	 * @param value
	 *            int类型的值
	 */
	public static void setPref(Context context, String Key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(MSettings.SHARED_NAME_INVEST,
				Context.MODE_PRIVATE).edit();
		editor.putInt(Key, value).commit();
	}

	/**
	 * 获取SettingPref
	 *
	 * @param context
	 *            Context
	 * @param key
	 *            变量名
	 */
	public static int getSettingPref(Context context, String key, int defaultValue) {
		// Same read as the Integer getPref but with a primitive default, so there is no unboxing
		// step.
		int value = defaultValue;
		try {
			value = context.getSharedPreferences(MSettings.SHARED_NAME_INVEST, Context.MODE_PRIVATE).getInt(key,
					defaultValue);
		} catch (Exception e) {
		}
		return value;

	}

	/**
	 * 文件的保存
	 *
	 * @param context
	 *            Context
	 * @param Key
	 *            变量名
	 * @param value
	 *            Boolean类型的值
	 */
	@SuppressLint("WorldWriteableFiles")
	public static void setPref(Context context, String Key, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(MSettings.SHARED_NAME_INVEST,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(Key, value).commit();
	}

	/**
	 * 文件的读取,boolean
	 *
	 * @param context
	 *            Context
	 * @param key
	 *            变量名
	 * @param defaultValue
	 *            返回默认值
	 * @return
	 */
	public static boolean getPref(Context context, String key, boolean defaultValue) {
		boolean value = defaultValue;
		try {
			value = context.getSharedPreferences(MSettings.SHARED_NAME_INVEST, Context.MODE_PRIVATE).getBoolean(key,
					defaultValue);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * 移除一个偏好设置
	 *
	 * @param mContext
	 *            Activity上下文
	 * @param key
	 *            偏好设置的名称
	 */
	public static void removePref(Context mContext, String key) {
		// Reads the key as a String first, so absent keys are left alone. A value of another type
		// throws ClassCastException out of this method, since no try surrounds the read.
		String value = mContext.getSharedPreferences(MSettings.SHARED_NAME_INVEST, Context.MODE_PRIVATE).getString(key,
				null);
		if (value != null) {
			SharedPreferences.Editor editor = mContext.getSharedPreferences(MSettings.SHARED_NAME_INVEST,
					Context.MODE_PRIVATE).edit();
			editor.remove(key).commit();
		}
	}

}
