/*
 * Holds process-wide settings as static fields. Some are fixed keys, paths and limits. Others are
 * mutable values that InitUtils fills at startup (package name, version, session cookie, device
 * key) and other code reads later, so a read before initialisation sees the empty or zero
 * defaults.
 */
package com.jalnorix.mengju.util;

public class AppConstants {
	public static boolean isLog = false;
	public final static boolean isTestLink = false;


	public static String ACCESS_LINK = "";
	public static String STORE_BILLS_CODE = ""; //	商城兑换码
	public static String STORE_ORDERID = ""; //	商城订单号

	public static String USER_AGENT = "";

	public static String AccessKey = ""; // 登录时的key
	public static String DeviceKey = ""; // 获取device key

	// 用于控制猜猜猜的显示
	public static boolean IsGuess = false;
	// 用于控制猜猜猜的页面的显示
	public static boolean IsGuess_Success = false;
	// 通知栏是否开启
	public static boolean IsNotice = false;
	public static int guessNum = 3; // 可猜的次数

	public static String PHPSESSID = ""; // 用来保存cookie的ID
	public static final String TAG_BOX = "box";
	
	
	
	
	/** 调用图库传递参数 */
	public static final String EXTRA_BUCKET_NAME = "buck_name";
	public static final String EXTRA_IMAGE_LIST = "image_list";
	public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";
	public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";
	/** 请求相册 */
	public static final int MAX_CHECK_IMAGE = 9;// 相册最多选择张数

	public static int LIMIT = 9; // 一页返回的数目
	/**
	 * Query-string suffix. InitUtils.initPackageVersion replaces it with "&v=" plus the installed
	 * version name, so "1.7" only holds until that call.
	 */
	public static String VersionNumber = "&v=1.7";

	// 渠道标签
	public static String CHANNEL = "";
	// App应用的包名
	public static String PACKAGE_NAME = "";
	// 版本名
	public static String VERSION_NAME = "";
	// 版本号
	public static int VERSION_CODE = 0;

	/** 请求接口地址 */
	public static String CHAONENG_API_TECH = "http://api.local.sample.example/";
	public static String CHAONENG_API_PUBLISH = "http://www.sample.example/api/";
	public static String MENGJU_API_PUBLISH = "http://api.sample.example/";

	// 所有请求链接
	static {
		// Runs once when the class loads, so ACCESS_LINK starts as the CHAONENG_API_PUBLISH base
		// unless code reassigns it later.
		ACCESS_LINK = CHAONENG_API_PUBLISH;
	}

	public static final String FILE_BBS_ROOT = "/18touch_bbs";
	/**
	 * Resolves to "/18touch_bbs/tempPhoto".
	 */
	public static final String FILE_BBS_AVATAR = FILE_BBS_ROOT + "/tempPhoto";

}
