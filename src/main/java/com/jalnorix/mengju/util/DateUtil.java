/*
 * Turns Unix timestamps given in seconds, as String or long, into display strings using shared
 * SimpleDateFormat instances, and also produces a relative "time ago" form. The relative form
 * reads its localized suffixes through a static Context that only the constructor sets. A DateUtil
 * must therefore be constructed before formatDate(String) gets a time less than a day old. Parse
 * failures on String input are printed and give an empty string.
 */
package com.jalnorix.mengju.util;

import android.content.Context;

import com.jalnorix.mengju.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	private static final long day_long = 24 * 60 * 60 * 1000; //一天的毫秒数
	private static final long hour_long = 60 * 60 * 1000; //一小时的毫秒数
	private static final long minute_long = 60 * 1000; //一分钟的毫秒数
	
	/**
	 * Static, so the context from the most recent constructor call serves every static method; it
	 * stays null until an instance is constructed.
	 */
	private static Context mContext;
	
	public DateUtil(Context context) {
		mContext = context;
	}
		
	/**
	 * Each formatter is shared by every call of its matching methods and uses the device's default
	 * time zone and locale.
	 */
	private static SimpleDateFormat YMD = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat MDHM = new SimpleDateFormat("MM-dd HH:mm");
	private static SimpleDateFormat YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat YMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	
	/**
	 * 格式化时间，一天以上为yyyy-MM-dd，否则为多久之前
	 * 
	 * @param date
	 *            时间秒数(String型)
	 * @return
	 */
	public static String formatDate(String date) {
		String result = "";
		try {
			// Input is seconds; multiplying by 1000 gives the milliseconds that Date and
			// currentTimeMillis use.
			long dateLong = Long.parseLong(date) * 1000;
			long now = System.currentTimeMillis();
			long dvalue = now - dateLong;
			// Example: a timestamp 5400 seconds before now gives dvalue 5,400,000 ms. That is
			// below day_long but at least hour_long, so the result is 1 plus the hours_ago text,
			// because integer division truncates 1.5 hours to 1.
			if (dvalue >= day_long) { //大于一天时，显示日期
				result = YMD.format(new Date(dateLong));
			} else if (dvalue >= hour_long) {
				int hours = (int) (dvalue / hour_long);
				result = hours + mContext.getString(R.string.hours_ago);
			} else if (dvalue >= minute_long) {
				int minutes = (int) (dvalue / minute_long);
				result = minutes +  mContext.getString(R.string.minutes_ago);
			} else {
				int seconds = (int) (dvalue / 1000);
				result = seconds +  mContext.getString(R.string.seconds_ago);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 格式化时间为MM-dd HH:mm
	 * 
	 * @param date
	 *            时间秒数
	 * @return string 型
	 */
	public static String formatMDHMData(String date) {
		String result = "";
		try {
			long dateLong = Long.parseLong(date) * 1000;
			result = MDHM.format(new Date(dateLong));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 格式化时间为MM-dd HH:mm
	 * 
	 * @param date
	 *            时间秒数（long型）
	 * @return string 型
	 */
	public static String formatMDHMData(long date) {
		String result = "";
		try {
			long dateLong = date * 1000;
			result = MDHM.format(new Date(dateLong));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 按给定格式返回当前时间
	 * @return
	 */
	public static String getDataTime(String format) {
		// Builds a new formatter per call from the caller's pattern; an invalid pattern throws
		// IllegalArgumentException to the caller.
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(new Date());
	}

	/**
	 * 格式化时间为yyyy-MM-dd
	 * 
	 * @param date
	 *            时间秒数（String型）
	 * @return
	 */
	public static String formatYMDDate(String date) {
		String result = "";
		try {
			long dateLong = Long.parseLong(date) * 1000;
			result = YMD.format(new Date(dateLong));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 格式化时间为yyyy-MM-dd
	 * 
	 * @param date
	 *            时间秒数（long型）
	 * @return
	 */
	public static String formatYMDDate(long date) {
		String result = "";
		try {
			long dateLong = date * 1000;
			result = YMD.format(new Date(dateLong));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 格式化时间为yyyy-MM-dd HH:mm:ss
	 * 
	 * @param date
	 *            时间秒数（String型）
	 * @return
	 */
	public static String formatYMDHMSDate(String date) {
		String result = "";
		try {
			long dateLong = Long.parseLong(date) * 1000;
			result = YMDHMS.format(new Date(dateLong));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 格式化时间为yyyy-MM-dd HH:mm:ss
	 * 
	 * @param date
	 *            时间秒数（long型）
	 * @return
	 */
	public static String formatYMDHMSDate(long date) {
		String result = "";
		try {
			long dateLong = date * 1000;
			result = YMDHMS.format(new Date(dateLong));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 格式化时间为yyyy-MM-dd HH:mm
	 * 
	 * @param date
	 *            时间秒数（String型）
	 * @return
	 */
	public static String formatYMDHMDate(String date) {
		String result = "";
		try {
			long dateLong = Long.parseLong(date) * 1000;
			result = YMDHM.format(new Date(dateLong));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 格式化时间为yyyy-MM-dd HH:mm
	 * 
	 * @param date
	 *            时间秒数（long型）
	 * @return
	 */
	public static String formatYMDHMDate(long date) {
		String result = "";
		try {
			long dateLong = date * 1000;
			result = YMDHM.format(new Date(dateLong));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * date转化成yyyy-mm-dd
	 * @param d
	 * @return
	 */
	public static String formatDate(Date d){
		// Takes a Date directly, so there is no seconds-to-milliseconds conversion.
		return YMD.format(d);
	}

	/**
	 * 格式化日期
	 * 
	 * @param date 日期时间戳
	 * @param pattern 格式化格式 (如: yyyy-MM-dd)
	 * @return
	 */
	public static String formatDate(long date, String pattern) {
		String result = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			result = sdf.format(new Date(date));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
