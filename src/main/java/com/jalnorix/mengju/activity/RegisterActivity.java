/*
 * Registers a new account from the name and password fields. After local checks the password is
 * MD5-hashed, and an Rx chain then fetches an atk, calls register with it, stores the returned ak
 * and user info, and posts the push registration ID with a timestamp signature. A stage that fails
 * hides the wait dialog, shows a toast and returns an empty Observable, so later stages and onNext
 * are skipped. The LOGIN_SUCCESS broadcast is sent and the screen closed only when the token post
 * answers code 1.
 */
package com.jalnorix.mengju.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.connector.response.LoginResponse;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.MD5Util;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.util.UserUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Bound to the register_btn view; its click reaches doRegister through onClick.
	 */
	private Button btn_yzm;

	private EditText et_name;

	private EditText et_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initView();
	}
	
	private void initView() {
		et_name = (EditText) $(R.id.register_et_name);
		et_pwd = (EditText) $(R.id.register_et_pwd);
		btn_yzm = (Button) $(R.id.register_btn);
		

		btn_yzm.setOnClickListener(this);
		// This sets the same listener on the view already held in btn_yzm; a view keeps a single
		// click listener, so one tap still yields one onClick.
		$(R.id.register_btn).setOnClickListener(this);
		$(R.id.img_back).setOnClickListener(this);
		$(R.id.tv_protocal).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// The keyboard is hidden before finish so the soft input does not stay on screen over
			// the previous activity.
			UiUtils.hideSoftInput(this, getCurrentFocus());
			finish();
			break;
		case R.id.register_btn:
			doRegister();

			break;
		case R.id.tv_protocal:
			// UserInfoActivity maps USER_PROTOCOL to UserProtocolFragment in its own switch.
			Intent intents = new Intent(context, UserInfoActivity.class);
			intents.putExtra("USER_INFO_DISPLAY_TYPE",
					UserInfoActivity.USER_PROTOCOL);
			startActivity(intents);
			break;
		default:
			break;
		}
	}

	/** 注册 */
	private void doRegister() {
		final String nickname = et_name.getText().toString();
		String pwd = et_pwd.getText().toString();

		if (StringUtils.isEmpty(nickname)) {
			UiUtils.toast(context, "手机号/邮箱不能为空");
			return;
		}

		if (StringUtils.isEmpty(pwd)) {
			UiUtils.toast(context, "密码不能为空");
			return;
		}
		// Length is counted in Java chars: 5 is rejected, 6 and 18 pass, and 19 is rejected.
		if (pwd.length() < 6 || pwd.length() > 18) {
			UiUtils.toast(context, "密码长度为6-18位字符");
			return;
		}
		// Only this hash is passed to register; the raw password never leaves the method.
		final String pwd_code = MD5Util.getMD5Str(pwd);

		// 正在注册——————————————————————————————————————————————————————————————————————————————————
		showWaitDialog("正在注册！！");
		// The atk is fetched first because register takes it as its first argument.
		MainFactory.getInstance().getAtk().flatMap(new Func1<AtkInfo, Observable<LoginResponse>>() {

			@Override
			public Observable<LoginResponse> call(AtkInfo atkInfo) {
				// 没有获得atk或请求失败——————————————————————————————————————————
				if (atkInfo == null || 1 != atkInfo.code) {
					// Code 1 is the only success value. Observable.empty completes without
					// emitting, so the subscriber's onNext never runs and the dialog must be
					// hidden here.
					hideWaitDialog();
					UiUtils.toast(context, "网络出错了！请重试");
					return Observable.empty();
				}// 获得了atk且请求成功了————————————————————————————————————————————
				else {
					// This sends the atk, the typed name and the hashed password; its
					// LoginResponse feeds the next flatMap.
					return MainFactory.getInstance().register(atkInfo.atk,nickname, pwd_code);
				}
			}
		}).flatMap(new Func1<LoginResponse, Observable<BaseResponse>>() {

			@Override
			public Observable<BaseResponse> call(LoginResponse loginResponse) {
				// 注册请求失败——————————————————————————————————————————
				if (loginResponse == null || 1 != loginResponse.code) {
					// The server's msg is shown when it is non-empty; otherwise the generic
					// network message is shown.
					hideWaitDialog();
					Logger.d("loginResponse Error");
					if (loginResponse != null && loginResponse.msg != null && !"".equals(loginResponse.msg)) {
						UiUtils.toast(context, loginResponse.msg);
					} else {
						UiUtils.toast(context, "网络出错了！请重试");
					}
					return Observable.empty();
				}// 注册请求成功了————————————————————————————————————————————
				else {
					// 保存ak----------------------------------------------------------------
					AppConstants.AccessKey = loginResponse.ak;
					// The new ak goes into the static AppConstants.AccessKey before
					// UiUtils.saveUserInfo is called.
					UiUtils.saveUserInfo(context);
					// 保存用户信息----------------------------------------------------------------
					UserUtils.userinfo = loginResponse.info;
					// The user info is kept in two places: the static UserUtils.userinfo and
					// MyApplication's saved copy.
					MyApplication.getInstance().saveUserInfo(loginResponse.info);
					
					// The timestamp is in whole seconds; for example, 1234567890123 ms becomes
					// "1234567890", and the sign is the signature MD5 of token followed by that
					// string.
					Long tsLong = System.currentTimeMillis() / 1000;
					String ts = tsLong.toString();
					// 获取极光推送的token-----------------------------------------------
					String token = JPushInterface.getRegistrationID(MyApplication.getContext());
					// 提交token到服务器----------------------------------------------------------
					String sign = MD5Util.getSignMD5Str(token + ts);
					// From here on, onNext judges this token post's response, not the register
					// response.
					return MainFactory.getInstance().postToken(ts, token, sign);
				}
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResponse>() {
			@Override
			public void onCompleted() {
			}
			@Override
			public void onError(Throwable e) {
				// A toast is shown only when MyApplication reports that the user is not logged in.
				hideWaitDialog();
				if (!MyApplication.getInstance().isLogin()) UiUtils.toast(context, "网络出错了！请重试");
				Logger.d("onError" + e.toString());
			}
			@Override
			public void onNext(BaseResponse baseResponse) {
				Logger.d("onNext(BaseResponse baseResponse)");

				if (baseResponse == null || 1 != baseResponse.code) {
					hideWaitDialog();
					// When the response is null or its msg is empty, the fallback text "注册失败" is
					// used.
					UiUtils.toast(context, (baseResponse == null || StringUtils.isEmpty(baseResponse.msg)) ? "注册失败" :baseResponse.msg);
					return;
				} else {
					UiUtils.toast(context, "注册成功");
					hideWaitDialog();
					// 发送账户登录广播----------------------------------------------------------------
					UiUtils.sendReceiver(RegisterActivity.this, AppConfig.LOGIN_SUCCESS);
					RegisterActivity.this.finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The keyboard is hidden before super.onDestroy, while the focused view is still attached.
		UiUtils.hideSoftInput(this, getCurrentFocus());
		super.onDestroy();
	}
}
