/*
 * Signs a user in with a username and password, or through WeChat or Sina Weibo. Both paths first
 * fetch an access key with getAtk, then call login or socialLogin, and on success store the user,
 * broadcast LOGIN_SUCCESS and post the JPush registration id with a signed timestamp through
 * postToken. Social sign-in first runs Umeng's OAuth step, then reads the platform profile into an
 * OpenLogin before joining that chain. The activity closes when the LOGIN_SUCCESS broadcast
 * arrives, its own included, or when postToken reports success, and onDestroy unregisters the
 * receiver.
 */
package com.jalnorix.mengju.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.connector.response.LoginResponse;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.OpenLogin;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.share.ShareConfig;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.MD5Util;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.util.UserUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private BroadcastReceiver loginSuccess;
    private EditText user_name_login;
    private EditText password_login;
    private Button login;
    private ImageView delete;
    /**
     * Umeng service under the "com.umeng.login" descriptor, shared by the OAuth and profile calls.
     */
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    protected void initView() {
        TextView back = (TextView) findViewById(R.id.tv_back);
        TextView register = (TextView) findViewById(R.id.register);
        user_name_login = (EditText) findViewById(R.id.et_user_name);
        password_login = (EditText) findViewById(R.id.et_user_pwd);
        login = (Button) findViewById(R.id.login);
        delete = (ImageView) findViewById(R.id.iv_delete);
        findViewById(R.id.tv_user_pro).setOnClickListener(this);
        back.setOnClickListener(this);
        findViewById(R.id.weixin_login).setOnClickListener(this);
        findViewById(R.id.sina_login).setOnClickListener(this);
        register.setOnClickListener(this);
        login.setOnClickListener(this);
        delete.setOnClickListener(this);
        user_name_login.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the username field holds text.
                if (s.length() == 0){
                    delete.setVisibility(View.GONE);
                }else{
                    delete.setVisibility(View.VISIBLE);
                }
            }
        });
        //接收登录成功的广播
        loginSuccess = UiUtils.registerReceiver(context, new BroadcastReceiverCallback() {
			@Override
			public void receiver(Context context, Intent intent) {
				// handlerLoginSuccess sends this same broadcast, so a successful login here also
				// closes the screen through this receiver, as does any LOGIN_SUCCESS sent while
				// this screen is registered.
				finish();
			}
		}, AppConfig.LOGIN_SUCCESS);
		
    }

    /**
     * Starts OAuth for WEIXIN or SINA, the only values onClick passes; a result carrying a
     * non-empty uid goes on to getInfo, while failure, error or cancellation only shows a toast.
     */
    private void doOauth(SHARE_MEDIA media) {
		showWaitDialog("授权登录");
		//微信
		UMWXHandler wxHandler = new UMWXHandler(getApplicationContext(),ShareConfig.APP_SHARE_WX_APP_ID,ShareConfig.APP_SHARE_WX_APP_SECRET);
		wxHandler.addToSocialSDK();
        mController.doOauthVerify(context, media, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
            	// The wait dialog is hidden as soon as authorisation starts, so it is not left up
            	// while the platform's own screen is shown.
            	hideWaitDialog();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
            	hideWaitDialog();
            	UiUtils.toast(context, e.getMessage());
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
            	hideWaitDialog();

            	// A null Bundle or one without a "uid" counts as a failed authorisation.
            	if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					getInfo(platform);
				}else{
					UiUtils.toast(context,"授权失败");
				}
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            	hideWaitDialog();
            	UiUtils.toast(context, "授权取消");
            }
        });
    }
//    uid        用户的ID,标识用户的唯一性
//    access_token  用于调用access_token，接口获取授权后的access token
    private void getInfo(final SHARE_MEDIA platform){
        // Reads the authorised user's profile; only status 200 with a non-null map goes on to the
        // server login, and any other status is just logged.
        mController.getPlatformInfo(context, platform, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
            	hideWaitDialog();
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
            	hideWaitDialog();
                if(status == 200 && info != null){
                	UiUtils.toast(context, "授权成功！");
                	//开始登陆获取信息
                	OpenLogin openlogin = null;
                	// PlatformName tells the server the source, "2" for Sina and "1" for WeChat;
                	// onClick passes only these two platforms, so openlogin is always set before
                	// doOauthLogin.
                	if(platform == SHARE_MEDIA.SINA){
                		openlogin = getSinaOpenLogin(info);
                		openlogin.PlatformName = "2";
                	}else if(platform == SHARE_MEDIA.WEIXIN){
                		openlogin = getWeinXinOpenLogin(info);
                		openlogin.PlatformName = "1";
                	}
                	doOauthLogin(openlogin);
                }else{
                    Logger.d("发生错误：" + status);
                }
            }
        });
    }

    /**
     * Copies Sina profile fields into an OpenLogin: uid becomes ChannelId, access_token the token,
     * screen_name the nickname, profile_image_url the avatar URL and gender a number; any other
     * key is only logged.
     */
    private OpenLogin getSinaOpenLogin(Map<String,Object> info){
    	StringBuilder sb = new StringBuilder();
    	Set<String> keys = info.keySet();
    	OpenLogin openlogin = new OpenLogin();
    	for(String key:keys){
    		// the access token is not written to the log
    		sb.append(key+"="+("access_token".equals(key) ? "***" : info.get(key).toString())+"\r\n");
    		if("uid".equals(key)){
    			openlogin.ChannelId = info.get(key).toString();
    		}else if("access_token".equals(key)){
    			openlogin.token = info.get(key).toString();
    		}else if("screen_name".equals(key)){
    			openlogin.Nickname = info.get(key).toString();
    		}else if("profile_image_url".equals(key)){
    			openlogin.url = info.get(key).toString();
    		}else if("gender".equals(key)){
    			// A gender that does not parse as an int becomes 0, for example "m" gives 0 while
    			// "1" gives 1.
    			openlogin.gender = StringUtils.toInt(info.get(key).toString(), 0);
    		}
    	}
    	Logger.d("TestData", sb.toString());
    	return openlogin;
    }
    
    /**
     * WeChat mapping: openid becomes ChannelId and unionid goes into the token field, while
     * nickname, headimgurl and sex fill the nickname, avatar URL and gender.
     */
    private OpenLogin getWeinXinOpenLogin(Map<String,Object> info){
    	StringBuilder sb = new StringBuilder();
    	Set<String> keys = info.keySet();
    	OpenLogin openlogin = new OpenLogin();
    	for(String key:keys){
    		if("openid".equals(key)){
    			openlogin.ChannelId = info.get(key).toString();
    		}else if("nickname".equals(key)){
    			openlogin.Nickname = info.get(key).toString();
    		}else if("headimgurl".equals(key)){
    			openlogin.url = info.get(key).toString();
    		}else if("unionid".equals(key)){
    			openlogin.token = info.get(key).toString();
    		}else if("sex".equals(key)){
    			openlogin.gender = StringUtils.toInt(info.get(key).toString(), 0);
    		}
    		// Unlike the Sina variant, every key is appended with its value as it is before the
    		// whole text is logged.
    		sb.append(key+"="+info.get(key).toString()+"\r\n");
    	}
    	Logger.d("TestData"+sb.toString());
    	
    	return openlogin;
    }
    
    /**
     * Same three steps as doLogin with socialLogin in the middle: getAtk, then socialLogin with
     * the OpenLogin fields, then handlerLoginSuccess, with results delivered on the main thread.
     */
    private void doOauthLogin(final OpenLogin openlogin){
    	showWaitDialog("登陆中...");
    	MainFactory
    	.getInstance()
    	.getAtk()
    	.flatMap(new Func1<AtkInfo, Observable<LoginResponse>>() {
        	//第三方登录
    		@Override
    		public Observable<LoginResponse> call(AtkInfo atkInfo) {
    			return hanleSocialLogin(atkInfo,openlogin);
    		}
    	}).flatMap(new Func1<LoginResponse, Observable<BaseResponse>>() {
    		// ak 推送设备  登录成功
    		@Override
    		public Observable<BaseResponse> call(LoginResponse loginResponse) {
    			return handlerLoginSuccess(loginResponse);
    		}
    	}).observeOn(AndroidSchedulers.mainThread())
    	.subscribe(new Subscriber<BaseResponse>() {
    		@Override
    		public void onCompleted() {
    		   hideWaitDialog();
    		}

    		@Override
    		public void onError(Throwable e) {
    		   hideWaitDialog();
    		   // The user is already saved before postToken runs, so an error in that last step
    		   // shows no toast; only failures before the login succeeds do.
    		   if (!MyApplication.getInstance().isLogin()) UiUtils.toast(context,"网络出错了！请重试");

    		}

    		@Override
    		public void onNext(BaseResponse baseResponse) {
    		   handlePostToken(baseResponse);
    		}
    	});
    }
    /**
     * Sends the social login only when the access key response has code 1, otherwise hides the
     * dialog, toasts and returns null; gender is sent as its decimal string, so 2 becomes "2".
     */
    @Nullable
    private Observable<LoginResponse> hanleSocialLogin(AtkInfo atkInfo,OpenLogin openlogin) {
    	Observable<LoginResponse> temp = null;
    	if (atkInfo != null && 1 == atkInfo.code) {
    		temp = MainFactory.getInstance().socialLogin(atkInfo.atk,openlogin.PlatformName,openlogin.ChannelId,openlogin.Nickname,openlogin.url,openlogin.token,""+openlogin.gender);
    	} else {
    		hideWaitDialog();
    		UiUtils.toast(context,"网络出错了！请重试");
    	}
    	return temp;

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                doLogin();
                break;
            case R.id.iv_delete:
                user_name_login.setText("");
                break;
            case R.id.register:
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.weixin_login:
            	doOauth(SHARE_MEDIA.WEIXIN);
            	break;
            case R.id.sina_login:
            	doOauth(SHARE_MEDIA.SINA);
            	break;
            case R.id.tv_user_pro:
                Intent intents = new Intent(context, UserInfoActivity.class);
                intents.putExtra("USER_INFO_DISPLAY_TYPE", 7);
                startActivity(intents);
                break;
            case R.id.tv_back:
                // The soft keyboard is hidden for the focused view before the screen closes.
                UiUtils.hideSoftInput(this, getCurrentFocus());
                finish();
                break;
        }
    }

    private void doLogin() {
        final String nickname = user_name_login.getText().toString();
        // Only the MD5 hash of the password is sent; the emptiness check below reads the raw field
        // because pwd already holds the hash.
        final String pwd = MD5Util.getMD5Str(password_login.getText().toString());
        if (StringUtils.isEmpty(nickname)) {
            UiUtils.toast(context,"用户名不能为空");
            return;
        } else if (StringUtils.isEmpty(password_login.getText().toString())) {
            UiUtils.toast(context,"密码不能为空");
            return;
        }
        showWaitDialog("登录中...");
        MainFactory
                .getInstance()
                .getAtk()
                .flatMap(new Func1<AtkInfo, Observable<LoginResponse>>() {
                    @Override
                    public Observable<LoginResponse> call(AtkInfo atkInfo) {
                        return getPostToken(atkInfo, nickname, pwd);
                    }
                }).flatMap(new Func1<LoginResponse, Observable<BaseResponse>>() {
            @Override
            public Observable<BaseResponse> call(LoginResponse loginResponse) {
                return handlerLoginSuccess(loginResponse);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    // Does nothing; handlePostToken or onError close the dialog instead.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideWaitDialog();
                        if (!MyApplication.getInstance().isLogin()) UiUtils.toast(context,"网络出错了！请重试");

                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        handlePostToken(baseResponse);
                    }
                });
    }

    /**
     * Starts the password login only when the access key response has code 1; otherwise it hides
     * the dialog, toasts a network error and returns null.
     */
    @Nullable
    private Observable<LoginResponse> getPostToken(AtkInfo atkInfo, String nickname, String pwd) {
        Observable<LoginResponse> temp = null;
        if (atkInfo != null && 1 == atkInfo.code) {
            temp = MainFactory.getInstance().login(atkInfo.atk, nickname, pwd);
        } else {
            hideWaitDialog();
            UiUtils.toast(context,"网络出错了！请重试");
        }
        return temp;

    }

    /**
     * On code 1 stores the access key in AppConstants, persists it, keeps the user info in
     * UserUtils and the application, broadcasts LOGIN_SUCCESS and returns the postToken call; on
     * any other result it hides the dialog, shows the server message or a network error if that
     * message is empty, and returns null.
     */
    @Nullable
    private Observable<BaseResponse> handlerLoginSuccess(LoginResponse loginResponse) {
        Observable<BaseResponse> temp = null;
        if (loginResponse != null && 1 == loginResponse.code) {
            AppConstants.AccessKey = loginResponse.ak;
        	//保存用户ak
            UiUtils.saveUserInfo(context);
            UserUtils.userinfo = loginResponse.info;
            MyApplication.getInstance().saveUserInfo(loginResponse.info);
            UiUtils.sendReceiver(context, AppConfig.LOGIN_SUCCESS);
            // Timestamp in whole seconds by integer division, for example 5999 ms gives 5, sent as
            // the string "5".
            Long tsLong = System.currentTimeMillis() / 1000;
            String ts = tsLong.toString();
            String token = JPushInterface.getRegistrationID(MyApplication.getContext());
            // The signature is an MD5 over the registration id immediately followed by ts, for
            // example id "abc" and ts "5" sign "abc5".
            String sign = MD5Util.getSignMD5Str(token + ts);
            temp = MainFactory.getInstance().postToken(ts, token, sign);
        } else {
            hideWaitDialog();
            Logger.d("loginResponse Error");
            if (loginResponse != null && loginResponse.msg != null && !"".equals(loginResponse.msg)) {
                UiUtils.toast(context,loginResponse.msg);
            } else {
                UiUtils.toast(context,"网络出错了！请重试");
            }
        }
        return temp;
    }

    private void handlePostToken(BaseResponse baseResponse) {
        // Only code 1 counts as success; a null response or an empty message shows the generic
        // "登录失败" text instead of a server message.
        if (baseResponse != null && 1 == baseResponse.code) {
            UiUtils.toast(context,"登录成功");
            hideWaitDialog();
            finish();
        } else {
            hideWaitDialog();
            UiUtils.toast(context,baseResponse == null || StringUtils.isEmpty(baseResponse.msg) ? "登录失败" : baseResponse.msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UiUtils.hideSoftInput(this, getCurrentFocus());
        // Unregisters the LOGIN_SUCCESS receiver set up in initView, so a later broadcast cannot
        // reach this destroyed activity.
        UiUtils.destroyReceiver(context, loginSuccess);
    }



}
