/*
 * Holds app-wide settings in two forms: public static keys, action names and paths that other code
 * reads directly, and a key/value Properties file that one shared instance reads and rewrites. The
 * instance comes from getAppConfig, which keeps the first Context it receives. Every get, set and
 * remove goes through that context's private "config" directory, to a file also named "config".
 * Each write reloads the whole file, changes it in memory and stores it back in full. InitConfig
 * rewrites several static paths; code that reads them before it runs sees the values built from
 * the default APP_ID.
 */
package com.jalnorix.mengju;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalnorix.mengju.util.FileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 应用程序配置类：用于保存用户相关信息及设置
 * 
 */
public class AppConfig {

	/**
	 * Used twice: as the name of the private directory returned by getDir and as the file name
	 * inside it.
	 */
	private final static String APP_CONFIG = "config";

	public final static String CONF_COOKIE = "cookie";

	public final static String USER_CACHE = "chw_userinfo";

	public final static String USER_INFO_DISPLAY_TYPE = "USER_INFO_DISPLAY_TYPE";

	public final static String TYPE_PAINT = "type_paint";
	public static String APP_ID = "wzzj";
	public static String VIEWPAGER_TYPE = "viewpager_type";
	public static String VIEWPAGER_TYPE_NUM = "currentNum";
	public static String APP_NAME = "18touch_helpers/wzzj";
	public static String APP_USER_AGENT = "wzzj.app.example";
	/**
	 * Computed once at class load from the initial APP_NAME, giving "18touch_helpers/wzzj/share".
	 * It does not follow later changes to APP_NAME, which is why InitConfig assigns it again.
	 */
	public static String APP_SHARE_PATH = APP_NAME + "/share";
	public static String APP_BroadCast_ChannelViewRefresh = "com.liux.app.action.ChannelView_Refresh";
	public static String APP_BroadCast_CommentViewRefresh = "com.liux.app.action.CommentView_Refresh";

	public static String APP_DOWNLOAD_PATH = "18touch_helpers/download";
	public static String APP_MD5_KEY = "YOUR_MD5_KEY";

	public static String APP_SHARE_URL = "http://share.example/artbook/";

	/**
	 * A minimal HTML page whose body only injects two third-party page-statistics scripts.
	 */
	public static String APP_HTML = "<!DOCTYPE html><html lang=\"en\" xmlns=\"http://www.w3.org/1999/xhtml\">"
			+ "<head>"
			+ "<meta charset=   \"utf-8\" />"
			+ "<title></title>"
			+ "</head>"
			+ "<body>"
			+ "<script>var _hmt = _hmt || []; (function () { var hm = document.createElement(\"script\"); hm.src = \"//hm.baidu.com/hm.js?YOUR_BAIDU_HM_SITE_ID\"; var s = document.getElementsByTagName(\"script\")[0]; s.parentNode.insertBefore(hm, s); })();</script><div style=\"display:none;\"><script src=\"http://s11.cnzz.com/stat.php?id=YOUR_CNZZ_SITE_ID&web_id=YOUR_CNZZ_SITE_ID\" type=\"text/javascript\"></script></div>"
			+ "</body>" + "</html>";

	public static String UPDATE_SUCCESS = "com.jalnorix.app.updatesuccess";
	public static String LOGIN_SUCCESS = "com.jalnorix.app.loginsuccese";
	public static String lOGIN_OUT = "com.jalnorix.app.loginout";
	public static String APP_COLLECT = "super_chaoneng_collect";
	public static String APP_STORE_BILL = "super_chaoneng_store_bill";
	public static String APP_STORE_DIALOG = "super_chaoneng_store_dialog";
	public static String APP_DELETE_PAINTER = "com.18touch.delete.painter";
	public static String APP_BUY_THEME = "com.18touch.buy.theme";
	public static String APP_COLLECTION_BROADCAST = "android.com.chaoneng.collection";
	public static String APP_PAINTERZAN_BROADCAST = "android.com.painter.collection";
	public static String APP_PAINTER_BROADCAST = "android.com.chaoneng.painter_num";
	public static String APP_GUESSTOP_BROADCAST = "android.com.chaoneng.guesstop";
	public static String APP_RELOAD_BROADCAST = "android.com.chaoneng.reload";
	public static String APP_RECOMMEND_TYPE_BROADCAST = "android.com.chaoneng.recommend_type";
	public static String APP_RELOAD_PAINT_BROADCAST = "android.com.chaoneng.reload.paint";
	public static String APP_RELOAD_DAILY_BROADCAST = "android.com.chaoneng.reload.daily";
	public static String APP_BUYTHEME_BROADCAST = "android.com.chaoneng.buytheme";
	public static String APP_BUYTHEME_WITH_NORMAL_BROADCAST = "android.com.chaoneng.buytheme.normal";
	public static String APP_POST_DAILY = "com.18touch.post.daily";
	public static String APP_DELETE_DAILY = "com.18touch.delete.daily";

	public static String APP_DESTORY_GUESS = "android.com.chaoneng.destory.guess";
	public static String APP_DESTORY_TEST = "android.com.chaoneng.destory.test";

	public static String UMENG_ATLAS_DOWNLOAD = "atlas_download";
	public static String UMENG_ATLAS_LIST = "atlas_list";
	public static String UMENG_GUESS_IMAGE = "guess_images";
	public static String UMENG_SEARCH = "search";

	public final static String TRENDS_SCHEMA = "mengju://paint_list";

	public final static int APP_STORE_ISBUY = 1;// 已购买
	public final static int APP_STORE_NOBUY = 2;// 未购买
	public final static int APP_STORE_NOBUY_IS_ORDER = 3;// 未购买，已加入订单
	public final static int APP_STORE_ISBUY_NOCONFIRM = 4;// 已购买,未确认

	protected static final String COMMENT_SUCCESS = "commit_sucess";

	private Context mContext;

	/**
	 * The single shared instance, built lazily by getAppConfig.
	 */
	private static AppConfig appConfig;

	/**
	 * Switches APP_ID to "chaoneng" and recomputes the values built from it. APP_NAME becomes
	 * "18touch_helpers/chaoneng", APP_USER_AGENT becomes "chaoneng.app.example", APP_SHARE_PATH
	 * becomes "18touch_helpers/chaoneng/share", and FileTools.SD_FILES becomes SD_PATH plus a
	 * separator plus APP_NAME. APP_NAME must be set first, because the lines after it read it.
	 */
	public static void InitConfig() {
		APP_ID = "chaoneng";

		APP_NAME = "18touch_helpers/" + APP_ID;
		APP_USER_AGENT = APP_ID + ".app.example";
		APP_SHARE_PATH = APP_NAME + "/share";

		FileTools.SD_FILES = FileTools.SD_PATH + File.separator + APP_NAME;

		// Receivers registered with the old action names before this call will not match senders
		// that read these fields afterwards.
		APP_BroadCast_ChannelViewRefresh = "com.jalnorix.mengju.action.ChannelView_Refresh";
		APP_BroadCast_CommentViewRefresh = "com.jalnorix.mengju.action.CommentView_Refresh";

	}

	/**
	 * Lazily creates the shared instance. Only the context from the first call is kept, and the
	 * argument of any later call is ignored.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;
	}

	/**
	 * Static and separate from the Properties file: it returns the default SharedPreferences for
	 * the given context.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Reads the whole file on every call. It yields null when the key is absent, and also when the
	 * file could not be read, because get() then returns an empty Properties.
	 */
	public String get(String key) {
		Properties props = get();
		return (props != null) ? props.getProperty(key) : null;
	}

	/**
	 * Returns the stored properties, or an empty Properties if opening the directory, opening the
	 * file or parsing fails; such errors are swallowed, so the result is never null.
	 */
	public Properties get() {
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);

			props.load(fis);
		} catch (Exception e) {
		} finally {
			// If opening failed, fis is still null and close throws; the empty catch absorbs that.
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * Truncates the config file and writes the full property set to it. Failures are only printed,
	 * so callers are not told that a write was lost.
	 */
	private void setProps(Properties p) {
		FileOutputStream fos = null;
		try {
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);
			fos = new FileOutputStream(conf);

			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Merges ps over the stored values, replacing any keys that already exist, then writes
	 * everything back.
	 */
	public void set(Properties ps) {
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}

	/**
	 * Read-modify-write for one key: the entire file is rewritten even for a single change.
	 */
	public void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	/**
	 * Removes each given key, ignoring keys that are absent, and rewrites the file. With no
	 * arguments, the file is rewritten unchanged.
	 */
	public void remove(String... key) {
		Properties props = get();
		for (String k : key)
			props.remove(k);
		setProps(props);
	}
}
