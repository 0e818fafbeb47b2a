/*
 * Builds request URLs and parameter maps for account, profile, store, push-token and
 * picture-upload endpoints, then hands each one to an inherited AsyncGet, AsyncPost or AsyncPut
 * call with the expected response class and a caller-supplied callback. There are two URL
 * builders. Paths go through formatApiUrlByMengju, except the password, profile, avatar and logout
 * calls, which use formatApiUrlByChaohaowan and also send AppConstants.AccessKey as ak. Many
 * requests carry AppConstants.DeviceKey as dk. Device-key setup runs in the constructor, before
 * any request method can be called on an instance.
 */
package com.jalnorix.mengju.person;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.connector.response.EditUserResponse;
import com.jalnorix.mengju.connector.response.LoginResponse;
import com.jalnorix.mengju.connector.response.SplashResponse;
import com.jalnorix.mengju.connector.response.StoreInfoResponse;
import com.jalnorix.mengju.connector.response.StoreOrderResponse;
import com.jalnorix.mengju.connector.response.StoreResponse;
import com.jalnorix.mengju.connector.response.UploadHeadImageResponse;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.OpenLogin;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.InitUtils;
import com.jalnorix.mengju.util.MD5;
import com.jalnorix.mengju.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserConnector extends Chw_BaseConnector {

	private static final String userCacheDataString = "forum_userinfo_data";//用户信息的key值
	public final String API_Login = "user/login";
	public final String API_Login2 = "user/channelLogin";// 第三方登陆
	public final String API_GetUserInfo = "user/getUserInfo";
	public final String API_GetSplashInfo = "startup/openscreen";
	
	public final String API_Register = "user/register";
	public final String API_GetYanzhengma = "/user/getAuthCode";
	public final String API_RESET_PWD = "/user/resetPassword";
	public final String API_UPDATE_PWD = "changePassword";
	public final String API_Bangding_mobile = "/user/rebindPhone";
	public final String API_updateUserinfo = "updateUserInfo";
	private final String API_UploadImage = "user/uploadPicture?";
	public final String API_UpdateAvatar = "updateAvatar";
	public final String API_MY_Comment = "/chwapp/get_user_comment";
	public final String API_ExitLogin = "logout";
	public final String API_PostToken = "user/registerToken";//上报手机推送标签
	public final String API_UpdateAddress = "user/updateShippingAddress";
	
	private final String delete_paint = "user/originalDelete";
	
	public final String API_BindPhone = "/user/bindPhone";

	public final String API_Store = "order/bill";
	public final String API_Store_IApp = "order/review";
	/**
	 * The %s placeholder is filled with the lastId argument of storeProduct.
	 */
	public final String API_Store_List = "product/lists?&lastId=%s";
	public final int articles_pageSize = 20;
	public final int forum_pageSize = 20;
	private final String SecretKey = "YOUR_SECRET_KEY";

	/**
	 * Runs the device-key setup for this context on construction, ahead of every request method of
	 * the instance, several of which send AppConstants.DeviceKey as dk.
	 */
	public UserConnector(Context context) {
		super(context);
		InitUtils.initDeviceKey(context);
	}

	/**
	 * Sent as a PUT carrying only the product id, with no dk or ak, and parsed as StoreResponse.
	 */
	public void storeBuy(String id, ConnectionCallback<StoreResponse> callback) {
		String url =formatApiUrlByMengju(API_Store);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("id", id);
		super.AsyncPut(url, paramMap, StoreResponse.class, callback);
	}
	/**
	 * Same PUT shape as storeBuy, but against the order review path and parsed as
	 * StoreOrderResponse.
	 */
	public void storeBuyIApp(String id, ConnectionCallback<StoreOrderResponse> callback) {
		String url =formatApiUrlByMengju(API_Store_IApp);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("id", id);
		super.AsyncPut(url, paramMap, StoreOrderResponse.class, callback);
	}

	public void storeProduct(String lastId, ConnectionCallback<StoreInfoResponse> callback) {
		// For example, lastId "42" yields the relative path "product/lists?&lastId=42" before the
		// base URL is applied; a null lastId is formatted as the text "null".
		String url =formatApiUrlByMengju(API_Store_List, lastId);
		// Passes an empty string as the second AsyncGet argument, where getSplashInfo passes
		// "SplashInfo".
		super.AsyncGet(url, "", StoreInfoResponse.class, callback);
	}

	public void Login(String nickname, String pwd, boolean isAutoLogin, ConnectionCallback<LoginResponse> callback) {
		String url = formatApiUrlByMengju(API_Login);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The password is posted exactly as received, under the key identity for the account name,
		// with the device key as dk.
		paramMap.put("dk", AppConstants.DeviceKey);
		paramMap.put("identity", nickname);
		paramMap.put("password", pwd);
		super.AsyncPost(url, paramMap, LoginResponse.class, callback);
	}
	public void updateUserAddress(String addressee,String address,String phone, ConnectionCallback<BaseResponse> callback) {
		String url = formatApiUrlByMengju(API_UpdateAddress);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Sends all three address fields plus dk; empty values are not filtered out, unlike in
		// updateUserinfo.
		paramMap.put("dk", AppConstants.DeviceKey);
		paramMap.put("addressee", addressee);
		paramMap.put("address", address);
		paramMap.put("phone", phone);
		super.AsyncPost(url, paramMap, BaseResponse.class, callback);
	}

	/**
	 * Uses the same dk, identity and password keys as Login and also parses a LoginResponse, so
	 * callers can treat a fresh registration like a login result.
	 */
	public void register(String nickname, String pwd, ConnectionCallback<LoginResponse> callback) {
		String url = formatApiUrlByMengju(API_Register);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("dk", AppConstants.DeviceKey);
		paramMap.put("identity", nickname);
		paramMap.put("password", pwd);
		super.AsyncPost(url, paramMap, LoginResponse.class, callback);
	}

	/* 更新昵称以及个人签名 */
	public void updateUserinfo(String nickname,int sex, String sign, ConnectionCallback<EditUserResponse> callback) {
		String url = formatApiUrlByChaohaowan(API_updateUserinfo);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("ak", AppConstants.AccessKey);
		paramMap.put("dk", AppConstants.DeviceKey);
		// Empty fields and a sex of -1 are left out of the map, so the call only touches what was
		// given. For example, updateUserinfo("abc", -1, "", cb) posts ak, dk and nickname only.
		if (!StringUtils.isEmpty(nickname)) {
			paramMap.put("nickname", nickname);
		}
		if (!StringUtils.isEmpty(sign)) {
			paramMap.put("signature", sign);
		}
		if(sex!=-1){
			paramMap.put("gender", sex);
		}
		super.AsyncPost(url, paramMap, EditUserResponse.class, callback);
	}

	/* 第三方登陆 */
	public void socialLogin(OpenLogin openlogin, boolean isAutoLogin, ConnectionCallback<LoginResponse> callback) {
		String url = formatApiUrlByMengju(API_Login2);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("dk", AppConstants.DeviceKey);
		// The OpenLogin fields are mapped one to one onto the server keys; a null openlogin throws
		// NullPointerException here, before any request is made.
		paramMap.put("platform", openlogin.PlatformName);
		paramMap.put("openID", openlogin.ChannelId);
		paramMap.put("nickname", openlogin.Nickname);
		paramMap.put("avatar", openlogin.url);
		paramMap.put("token", openlogin.token);
		paramMap.put("gender", openlogin.gender);
		super.AsyncPost(url, paramMap, LoginResponse.class, callback);
	}

	/* 修改密码 */
	public void updatePassword(String ak, String yuanmima, String xinmima, String qr_xinmima, ConnectionCallback<BaseResponse> callback) {
		String url = formatApiUrlByChaohaowan(API_UPDATE_PWD);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Both keys come from AppConstants; only the old and new passwords come from the
		// arguments.
		paramMap.put("ak", AppConstants.AccessKey);
		paramMap.put("dk", AppConstants.DeviceKey);
		paramMap.put("oldPassword", yuanmima);
		paramMap.put("newPassword", xinmima);
		super.AsyncPost(url, paramMap, BaseResponse.class, callback);
	}

	/* 退出登陆 */
	public void loginOut(ConnectionCallback<BaseResponse> callback) {
		String url = formatApiUrlByChaohaowan(API_ExitLogin);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Sends only the two keys, so it relies on AccessKey and DeviceKey still holding the
		// current session values.
		paramMap.put("ak", AppConstants.AccessKey);
		paramMap.put("dk", AppConstants.DeviceKey);
		super.AsyncPost(url, paramMap, BaseResponse.class, callback);
	}

	/* 注册成功之后上报token */
	public void postToken( ConnectionCallback<BaseResponse> callback) {
		// The timestamp is in whole seconds and is computed once, so the ts sent and the ts inside
		// the signature match.
		Long time = System.currentTimeMillis() / 1000;
		String ts = time.toString();
		String token = JPushInterface.getRegistrationID(MyApplication.getContext());// 获取推送token
		// The signature is the MD5 of the push registration ID followed directly by ts. For
		// example, token "abc" with ts "100" signs "abc100".
		String sign = MD5.getSignMD5Str(token+ts);
		String url = formatApiUrlByMengju(API_PostToken);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("ts", ts);
		paramMap.put("token", token);
		paramMap.put("sign", sign);
		super.AsyncPost(url, paramMap, BaseResponse.class, callback);
	}	
	
	/* 用户删除自己的画 */
	public void deleteUserPainter(String id,String atk, ConnectionCallback<BaseResponse> callback) {
		String url = formatApiUrlByMengju(delete_paint);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("id", id);
		// Unlike the profile calls, this request is authorised by the atk argument rather than by
		// ak and dk.
		paramMap.put("atk", atk);
		super.AsyncPost(url, paramMap, BaseResponse.class, callback);
	}
	
	public void HandlePainterLike(int id,String atk ,ConnectionCallback<BaseResponse> callback){
		String url = formatApiUrlByMengju(delete_paint);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("id", id);
		paramMap.put("atk", atk);
		super.AsyncPost(url, paramMap, BaseResponse.class, callback);
	}

	/**修改个人中心头像 */
	public void updateAvatar(File avatar, ConnectionCallback<UploadHeadImageResponse> callback) {
		String url = formatApiUrlByChaohaowan(API_UpdateAvatar);
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("ak", AppConstants.AccessKey);
		paramMap.put("dk", AppConstants.DeviceKey);
		// Multipart post in which the image file travels under the form field upfile, next to ak
		// and dk.
		super.AsyncPost(url, paramMap, avatar, "upfile", UploadHeadImageResponse.class, callback);
	}

	/* 上传画 */
	public void uploadPaint(String image, String content,String atk, ConnectionCallback<UploadHeadImageResponse> callback) {
		// The path ends in "?", and the post carries content plus atk under the short key t, with
		// no dk or ak.
		String url = formatApiUrlByMengju(API_UploadImage);
		// Only wraps the given path; whether the file exists or can be read is not checked here.
		File files = new File(image);
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("content", content);
		paramMap.put("t", atk);
		super.AsyncPost(url, paramMap, files, "upfile", UploadHeadImageResponse.class, callback);
	}

	/**获取用户信息*/
	public void getUserInfo(ConnectionCallback<LoginResponse> callback) {
		String url = formatApiUrlByMengju(API_GetUserInfo);
		// Uses the AsyncGet overload without the string argument, and sends no parameters of its
		// own.
		super.AsyncGet(url, LoginResponse.class, callback);
	}

	/**闪屏页图片*/
	public void getSplashInfo(ConnectionCallback<SplashResponse> callback) {
		String url = formatApiUrlByMengju(API_GetSplashInfo);
		// Passes "SplashInfo" as the extra string argument, where storeProduct passes an empty
		// string.
		super.AsyncGet(url, "SplashInfo", SplashResponse.class, callback);
	}
}
