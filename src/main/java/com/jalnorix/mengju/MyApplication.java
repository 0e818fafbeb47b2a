/*
 * Serves as the process-wide Application: on startup it marks interrupted downloads in the local
 * database, records the main thread, looper and handler for static lookup, starts the image
 * pipeline and push service, and restores login state. User profile fields are stored as string
 * properties through AppConfig under "user.*" keys. saveUserInfo and the update/setStore methods
 * write those keys, getLoginUser reads them back, and cleanLoginInfo removes them. The login flag
 * and loginUid mirror that state in memory; initLogin or saveUserInfo set them, and cleanLoginInfo
 * and Logout reset them. Until onCreate has run, the static getters return null, or -1 for the
 * thread id.
 */
package com.jalnorix.mengju;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalnorix.mengju.db.CollectionHelper;
import com.jalnorix.mengju.db.ThreadHelper;
import com.jalnorix.mengju.db.UserLikeHelper;
import com.jalnorix.mengju.entity.CollectionInfo;
import com.jalnorix.mengju.entity.UserInfo;
import com.jalnorix.mengju.service.DownloadService;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * 应用程序Application类：用于保存和调用全局应用配置
 * 
 */
public class MyApplication extends Application {

	/**
	 * Set once in onCreate; other classes reach the UI thread through the static getters below.
	 */
	private static Handler mMainThreadHandler;
	private static Looper mMainLooper;
	private static Thread mMainThread;
	/**
	 * Static map shared across the whole process; this class only creates it.
	 */
	public static HashMap<Long, String> DownloadFiles = new HashMap<Long, String>();
	/**
	 * Assigned first thing in onCreate, so getInstance and getContext return null before that.
	 */
	private static MyApplication appcontext = null;
	private int userId;
	private String loginUid;
	private boolean login;
	/**
	 * -1 means onCreate has not yet recorded the main thread's id.
	 */
	private static int mMainThreadId = -1;

	/**
	 * Created in initDownloadState; dHelper holds collection rows and tHelper holds per-file
	 * thread rows.
	 */
	private CollectionHelper dHelper;
	private ThreadHelper tHelper;
	private UserLikeHelper cHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before initLogin and the image pipeline setup, which both receive appcontext;
		// a null context there would break them.
		appcontext = this;
		initDownloadState();

		// onCreate runs on the main thread, so these record the UI thread's id, Thread and Looper;
		// new Handler() with no Looper argument binds to this same thread.
		mMainThreadId = android.os.Process.myTid();
		mMainThread = Thread.currentThread();
		mMainLooper = getMainLooper();
		mMainThreadHandler = new Handler();
		// The image pipeline is set up here, before any activity can show drawee views, using the
		// config built by ConfigConstants.
		Fresco.initialize(appcontext, ConfigConstants.getImagePipelineConfig(appcontext));
		initLogin();

		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		JPushInterface.setLatestNotificationNumber(appcontext, 3);// 应用于app在通知栏推送通知时的数量控制;

	}

	/**
	 * 初始化登录信息
	 */
	private void initLogin() {
		// getLoginUser never returns null, so the non-empty access string from UiUtils is what
		// decides login; when it is missing, every stored user property is wiped.
		UserInfo user = getLoginUser();
		if (user != null && !TextUtils.isEmpty(UiUtils.getUserInfo(appcontext))) {
			login = true;
			// The same access string becomes both the global AccessKey and loginUid.
			AppConstants.AccessKey = UiUtils.getUserInfo(appcontext);
			loginUid = AppConstants.AccessKey;
		} else {
			cleanLoginInfo();
		}

	}

	/**
	 * 初始化下载状态
	 */
	private void initDownloadState() {
		// Recovers download state at startup: any download row whose file name still has rows in
		// the thread table gets state 1. Example: a file with two saved thread rows becomes 1, and
		// a file with none keeps its stored state.
		dHelper = new CollectionHelper(this);
		tHelper = new ThreadHelper(this);
		cHelper = new UserLikeHelper(this);
		List<CollectionInfo> listCollections = dHelper.findDownload();

		for (final CollectionInfo cInfo : listCollections) {
			if (tHelper.findThreads(cInfo.getFileName()).size() > 0) {
				dHelper.updateStateByFileName(cInfo.getFileName(), 1);
			}
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// 应用程序终止时，关闭DownloadService
		DownloadService.destroyTasks();
	}

	/** 获得当前app运行的AppContext */
	public static MyApplication getInstance() {
		return appcontext;
	}

	public static Context getContext() {
		return appcontext;
	}

	public void installApk(File apkfile) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	/**
	 * 设置属性
	 * 
	 * @param ps
	 */
	public void setProperties(Properties ps) {
		// Every property write in this class goes through here to AppConfig's set; each helper
		// below builds a Properties holding only the keys it changes.
		AppConfig.getAppConfig(this).set(ps);
	}

	/**
	 * 获得当前主线程的线程id
	 * 
	 */
	public static int getMainThreadId() {
		return mMainThreadId;
	}

	/**
	 * 获得当前主线程的线程Thread
	 * 
	 */
	public static Thread getMainThread() {
		return mMainThread;

	}

	/**
	 * 获得当前主线程的Handler
	 * 
	 */
	public static Handler getMainHandler() {
		return mMainThreadHandler;
	}

	/**
	 * 保存登录用户的信息
	 * 
	 * @param user
	 */
	public void saveUserInfo(final UserInfo user) {
		// loginUid comes from UiUtils' stored access string, not from user.uid, so it reflects
		// whatever was stored there before this call.
		loginUid = UiUtils.getUserInfo(appcontext);
		login = true;
		// The anonymous Properties subclass fills itself in its instance initialiser, and all keys
		// then reach AppConfig in a single set call.
		setProperties(new Properties() {
			{
				// user must be non-null, because toString runs before any field check.
				Logger.e("user=" + user.toString());
				// A null field is skipped, so no key is written for it; guess_pass, ticketNum,
				// likedNum and dailyCount fall back to "0" instead.
				if (user.uid != null)
					setProperty("user.uid", user.uid + "");
				if (user.avatar != null)
					setProperty("user.avatar", user.avatar);
				if (user.gender != null)
					setProperty("user.gender", user.gender + "");
				if (user.guess_pass != null)
					setProperty("user.guess_pass", user.guess_pass + "");
				else
					setProperty("user.guess_pass", "0");
				if (user.picture != null)
					setProperty("user.picture", user.picture + "");
				if (user.liked != null)
					setProperty("user.liked", user.liked);
				if (user.nickname != null)
					setProperty("user.nickname", user.nickname);
				if (user.email != null)
					setProperty("user.email", user.email);
				if (user.role != null)
					setProperty("user.role", user.role);
				// signature is stored under user.des, and getLoginUser reads that key back into
				// signature.
				if (user.signature != null)
					setProperty("user.des", user.signature);
				if (user.ticketNum != null)
					setProperty("user.ticketNum", user.ticketNum);
				else
					setProperty("user.ticketNum", "0");
				if (user.likedNum != null)
					setProperty("user.likedNum", user.likedNum);
				else
					setProperty("user.likedNum", "0");
				if (user.dailyCount != null)
					setProperty("user.dailyCount", user.dailyCount);
				else
					setProperty("user.dailyCount", "0");
				// originalNum is written only when role is exactly "painter"; for other roles the
				// key is not touched.
				if ("painter".equals(user.role)) {// 画手
					if (user.originalNum != null)
						setProperty("user.originalNum", user.originalNum);
					else
						setProperty("user.originalNum", "0");
				}
			}
		});
	}

	/**
	 * 更新用户每日喜欢的数量
	 * 
	 * @param dailyCount
	 */
	public void updateDailyCount(final String dailyCount) {
		// Like the update and setStore methods that follow, this writes a single key and leaves
		// the other user.* keys alone.
		setProperties(new Properties() {
			{
				setProperty("user.dailyCount", dailyCount);
			}
		});

	}

	/**
	 * 更新用户基数
	 * 
	 * @param guess_pass
	 */
	public void updateGuess(final String guess_pass) {
		setProperties(new Properties() {
			{
				setProperty("user.guess_pass", guess_pass);
			}
		});

	}

	/**
	 * 更新用户原创数量
	 * 
	 * @param originalNum
	 */
	public void updateOriginalNum(final String originalNum) {
		setProperties(new Properties() {
			{
				setProperty("user.originalNum", originalNum);
			}
		});

	}

	/**
	 * 更新用户头像
	 * 
	 * @param avatar
	 */
	public void updateUserAvart(final String avatar) {
		setProperties(new Properties() {
			{
				setProperty("user.avatar", avatar);
			}
		});

	}

	/**
	 * 存储付标记
	 * 
	 * @param sign
	 */
	public void setStoreFu(final String sign) {
		// user.fu, user.shen and user.sao are written only by these three setters, are never read
		// by getLoginUser, and are removed by cleanLoginInfo.
		setProperties(new Properties() {
			{
				setProperty("user.fu", sign);
			}
		});
	}

	/**
	 * 存储shen标记
	 * 
	 * @param sign
	 */
	public void setStoreShen(final String sign) {
		setProperties(new Properties() {
			{
				setProperty("user.shen", sign);
			}
		});
	}

	/**
	 * 存储扫标记的
	 * 
	 * @param sign
	 */
	public void setStoreSao(final String sign) {
		setProperties(new Properties() {
			{
				setProperty("user.sao", sign);
			}
		});
	}

	/**
	 * 获取Preference设置
	 */
	public String getProperty(String key) {
		// getLoginUser treats a null result as a key that is not present.
		String res = AppConfig.getAppConfig(this).get(key);
		return res;
	}

	/**
	 * 移除Preference设置
	 */
	public void removeProperty(String... key) {
		// Takes varargs so cleanLoginInfo can drop every user key in one call.
		AppConfig.getAppConfig(this).remove(key);
	}

	/**
	 * 获取登录用户信息
	 * 
	 * @return
	 */
	public UserInfo getLoginUser() {
		// Always builds a new UserInfo, even when nobody has logged in; missing keys come through
		// as whatever getProperty returns for them.
		UserInfo user = new UserInfo();
		user.setUid(getProperty("user.uid"));
		user.setAvatar(getProperty("user.avatar"));
		user.setGender(getProperty("user.gender"));
		user.setGuess_pass(getProperty("user.guess_pass"));
		user.setPicture(getProperty("user.picture"));
		user.setLiked(getProperty("user.liked"));
		user.setNickname(getProperty("user.nickname"));
		user.setEmail(getProperty("user.email"));
		user.setRole(getProperty("user.role"));
		user.setSignature(getProperty("user.des"));
		user.setTicketNum(getProperty("user.ticketNum"));
		// The last three fields are set only when their key exists, so UserInfo's own defaults
		// stay otherwise; each of these calls getProperty twice.
		if (getProperty("user.originalNum") != null)
			user.setOriginalNum(getProperty("user.originalNum"));
		if (getProperty("user.likedNum") != null)
			user.setLikedNum(getProperty("user.likedNum"));
		if (getProperty("user.dailyCount") != null)// 日喜欢也同步
			user.setDailyCount(getProperty("user.dailyCount"));
		return user;
	}

	/**
	 * 清除登录的用户信息
	 */
	public void cleanLoginInfo() {
		// Resets the in-memory state and global AccessKey, clears UiUtils' stored user data, and
		// removes every user.* key this class writes, the fu, shen and sao flags included.
		loginUid = "";
		login = false;
		AppConstants.AccessKey = "";
		UiUtils.clearUserInfo(appcontext);
		removeProperty("user.uid", "user.avatar", "user.gender", "user.guess_pass", "user.picture", "user.liked", "user.nickname",
				"user.email", "user.role", "user.des", "user.likedNum", "user.originalNum", "user.ticketNum", "user.sao", "user.shen",
				"user.fu", "user.dailyCount");
	}

	public String getLoginUid() {
		return loginUid;
	}

	public boolean isLogin() {
		return login;
	}

	/**
	 * After clearing login info, it blanks the saved position and orderId entries and broadcasts
	 * AppConfig.lOGIN_OUT so registered receivers can react.
	 */
	public void Logout() {
		cleanLoginInfo();
		login = false;
		loginUid = "";
		// Covers indices 0, 1 and 2, and stores empty strings rather than removing those keys.
		for (int i = 0; i < 3; i++) {
			SharedPreferencesUtils.saveString(this, "position" + i, "");
			SharedPreferencesUtils.saveString(this, "orderId" + i, "");
		}
		Log.e("Logout", "Logout");
		Intent intent = new Intent(AppConfig.lOGIN_OUT);
		sendBroadcast(intent);
	}

}
