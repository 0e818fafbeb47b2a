/*
 * Runs app start-up on the splash screen. onCreate fills static settings in AppConstants (channel,
 * version, user agent), reads first-run and token-posted flags from shared preferences, starts a
 * 3-second fade whose end opens HomeActivity, and then starts background work. That work posts the
 * push registration ID when VERSION_CODE is at least 180, shows a cached or bundled splash image
 * while requesting fresh splash info, and loads user info followed by the default guess state. The
 * move to HomeActivity depends only on the animation, never on these network results.
 */
package com.jalnorix.mengju.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iapppay.sdk.main.IAppPay;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.connector.Callback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.LoginResponse;
import com.jalnorix.mengju.connector.response.SplashResponse;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.GuessInfo;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.retrofit.MainFactory2;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.InitUtils;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.MD5Util;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.util.UserUtils;
import com.umeng.update.UmengUpdateAgent;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Splash界面， 初始化信息在这里
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Preference key recording that first-launch cleanup has run.
	 */
	private static final String IS_FRIST = "is_first";
	private TextView tv_title;
	private TextView tv_author;
	private boolean is_frist;
	/**
	 * Preference key set to true once the splash token post answers code 1.
	 */
	protected static final String IS_POSTTOKEN = "is_post_token";
	private boolean isSucess;
	/** adv图片 */
	private SimpleDraweeView adv_bg;

	private RelativeLayout rl_bg;
	/**
	 * Guard that lets setHideTranslateAnimation start the fade at most once.
	 */
	private boolean isToHome = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		/** 获取渠道名称 */
		AppConstants.CHANNEL = InitUtils.getChannelName(getApplicationContext());
		InitUtils.initDeviceKey(this);
		InitUtils.initForum(getApplicationContext(), true);
		// 初始化版本信息----------------------------------------------------------
		InitUtils.initPackageVersion(this);
		// 初始化User_Agent----------------------------------------------------------
		AppConstants.USER_AGENT = InitUtils.getUserAgent(this);
		// initView must run before getUserInfo, which writes into adv_bg, tv_title and tv_author.
		initView();
		// Both flags read false on a fresh install because false is the default.
		is_frist = SharedPreferencesUtils.getBoolean(this, IS_FRIST, false);
		isSucess = SharedPreferencesUtils.getBoolean(this, IS_POSTTOKEN, false);
		// The fade starts before any request, so the 3-second wait before HomeActivity does not
		// depend on network speed.
		setHideTranslateAnimation();
		initGuess();
		
		IAppPay.init(this, 1, "YOUR_IAPPPAY_APP_ID");
		
		// 清理缓存并提交推送token
		isClearCache();
		AppConfig.InitConfig();
		UmengUpdateAgent.update(this);
		getUserInfo();
		UiUtils.statisticalStartCount(this);
	}

	private void initGuess() {
		String mGuessTime = SharedPreferencesUtils.getString(this, "Guess_Time", "");
		long timestamp = System.currentTimeMillis() / 1000;
		String myDate = StringUtils.getCalarTime(DateUtil.formatYMDHMSDate(timestamp));
		// Guess state is reset on every launch: three chances and no success, which the guess
		// request in getUserInfo may later change.
		AppConstants.guessNum = 3;
		AppConstants.IsGuess_Success = false;
		// IsGuess is true only when the stored Guess_Time equals the value getCalarTime derives
		// from the current time; an empty stored value means no guess was recorded.
		if (!"".equals(mGuessTime) && myDate.equals(mGuessTime)) {
			AppConstants.IsGuess = true;
		} else {
			AppConstants.IsGuess = false;
		}

		boolean IsNotice = SharedPreferencesUtils.getBoolean(this, "IsNotice", false);
		if (IsNotice) {
			AppConstants.IsNotice = true;
		} else {
			AppConstants.IsNotice = false;
		}
	}

	private void initView() {
		adv_bg = (SimpleDraweeView) findViewById(R.id.adv_bg);
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_author = (TextView) findViewById(R.id.tv_author);
		
	}

	/**
	 * 是否清理缓存 之前版本号没有到170以上,应清理缓存
	 */
	private void isClearCache() {
		// The cleanup runs once: on first launch the flag is saved as true whatever the version
		// is.
		if (!is_frist) {
			// With VERSION_CODE 170 the cached images are cleared; with 171 they are kept.
			if (AppConstants.VERSION_CODE <= 170) {
				// 删除缓存图片------------------------------------------
				UiUtils.clearCache(this);
			}
			SharedPreferencesUtils.saveBoolean(this, IS_FRIST, true);
		}
		
		// 版本号不小于180时，提交推送token-----------------------------------------------------------------
		if (AppConstants.VERSION_CODE >= 180) {
			MainFactory.getInstance().getAtk().flatMap(new Func1<AtkInfo, Observable<BaseResponse>>() {
				
				@Override
				public Observable<BaseResponse> call(AtkInfo atkInfo) {
					if (atkInfo == null || 1 != atkInfo.code) {
						return null;
					}
					// Uses the same seconds timestamp and token-plus-ts signature as the post made
					// after registration.
					Long tsLong = System.currentTimeMillis() / 1000;
					String ts = tsLong.toString();
					// 获取极光推送的token-----------------------------------------------
					String token = JPushInterface.getRegistrationID(MyApplication.getContext());
					// 提交token到服务器----------------------------------------------------------
					String sign = MD5Util.getSignMD5Str(token + ts);

					// Unlike postToken, this call also carries the freshly fetched atk.
					return MainFactory.getInstance().postSplashToken(atkInfo.atk,ts, token, sign);
				}
			}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResponse>() {
				@Override
				public void onCompleted() {
				}
				// Errors are dropped without notice, so IS_POSTTOKEN stays false.
				@Override
				public void onError(Throwable e) {
				}

				@Override
				public void onNext(BaseResponse response) {
					if (response != null && 1 == response.code) {
						// 保存已提交token标识----------------------------------------------
						SharedPreferencesUtils.saveBoolean(SplashActivity.this, IS_POSTTOKEN, true);
					}
				}
			});
		}

	}

	private void getUserInfo() {
		// Splash info saved under "SplashInfo" is displayed at once, so no request has to finish
		// before the image appears.
		SplashResponse mSplashRes = HttpClient.getInstance().getCacheDataByName("SplashInfo", SplashResponse.class);
		if (mSplashRes != null && 1 == mSplashRes.code && mSplashRes.data != null && mSplashRes.data.image != null
				&& !"".equals(mSplashRes.data.image)) {
			String url = mSplashRes.data.image;
			// A URL without an imageMogr2 or imageView2 parameter is passed through cutPhoto with
			// TYPE_FRONTCOVER; otherwise it goes through getScaleUrl.
			if (!url.contains("imageMogr2") && !url.contains("imageView2")) {
				String pUrl = UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER, url);
				FrescoHelper.displaySplash(adv_bg, pUrl);
			} else {
				String pUrl = StringUtils.getScaleUrl(url);
				FrescoHelper.displaySplash(adv_bg, pUrl);
			}
			tv_title.setText(mSplashRes.data.name);
			tv_author.setText(mSplashRes.data.author);
		} else {
			// When the cache has no usable image, a bundled drawable and the default title and
			// author strings are shown instead.
			String uri = "res://drawable-hdpi/2130837995";
			FrescoHelper.displaySplash(adv_bg, uri);
			tv_title.setText(R.string.splash_title);
			tv_author.setText(R.string.splash_anthor);

		}
		// The callback ignores the response; this screen shows only what was read from the cache
		// above.
		HttpClient.getInstance().getSplashInfo(new Callback<SplashResponse>() {

			@Override
			public void result(SplashResponse response) {
			}
		});

		// User info is fetched first, and the default guess request is chained after it.
		MainFactory.getInstance().getUserInfo().flatMap(new Func1<LoginResponse, Observable<GuessInfo>>() {

			@Override
			public Observable<GuessInfo> call(LoginResponse response) {
				Logger.d("Observable<GuessInfo>");
				if(response != null && 1 == response.code) {
					MyApplication.getInstance().saveUserInfo(response.info);
					// 保存用户信息到UserUtils----------------------------------------------------------
					UserUtils.userinfo = response.info;
				}
				// The guess request is returned whatever the user-info result was, so guess state
				// still loads when user info fails.
				return MainFactory2.getInstance().getGuessDefault();
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<GuessInfo>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onNext(GuessInfo response) {
				if (response != null && 1 == response.code) {
					// 记录竞猜成功----------------------------------------------
					if (1 == response.result) {
						// Success is recorded both in AppConstants and in preferences under
						// "IsGuess_Success".
						AppConstants.IsGuess_Success = true;
						SharedPreferencesUtils.saveBoolean(context, "IsGuess_Success", true);
					}
					// 更新竞猜次数----------------------------------------------
					if (response.chance != 0) {
						AppConstants.guessNum = response.chance;
					}
				}
			}
		});
	}

	/**
	 * 设置隐藏动画
	 */
	public void setHideTranslateAnimation() {
		if (isToHome) {
			isToHome = false;
			// The fade runs from alpha 0.8 to 1.0 over 3000 ms, and its end calls
			// gotoHomeActivity.
			AlphaAnimation aa = new AlphaAnimation(0.8f, 1.0f);
			aa.setDuration(3000);
			aa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					gotoHomeActivity();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			rl_bg.startAnimation(aa);
		}
	}

	/**
	 * 跳转到主界面
	 */
	private void gotoHomeActivity() {
		startActivity(new Intent(this, HomeActivity.class));
		// finish removes the splash from the back stack, so pressing back in HomeActivity does not
		// return here.
		finish();
	}
}
