/*
 * Settings screen inside UserInfoActivity that shows the logged-in nickname and the download
 * folder, embeds ItemSettingFragment, and offers logout. Picking a folder goes through
 * FileManagerActivity and comes back through onActivityResult, which stores the path under the
 * same preference key that initView reads. Logout asks for confirmation, then chains an atk
 * request into the logout call and, on success, clears the session, stops the notice service,
 * broadcasts logout and closes the activity. A receiver registered in onCreateView also closes the
 * activity and is unregistered in onDestroy.
 */
package com.jalnorix.mengju.fragment.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.FileManagerActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.dialog.CommonDialog;
import com.jalnorix.mengju.dialog.DialogHelper;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.retrofit.MainFactory2;
import com.jalnorix.mengju.service.DownloadService;
import com.jalnorix.mengju.service.NoticeService;
import com.jalnorix.mengju.service.PollingUtils;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class UserSettingFragment extends BaseFragment {
	
	/**
	 * Used as the request code for FileManagerActivity, not as a result code.
	 */
	public static final int FILE_RESULT_CODE = 1;
	
	private UserInfoActivity mActivity;
	private BroadcastReceiver userTestReceiver;
	private TextView path;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to a UserInfoActivity.
		mActivity = (UserInfoActivity) activity;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_login_setting, container, false);
		initView(v);
		initReceiver();
		return v;
	}
	
	private void initReceiver() {
		// Any APP_DESTORY_TEST broadcast closes the host activity; the returned receiver is kept
		// so onDestroy can unregister it.
		userTestReceiver = UiUtils.registerReceiver(mActivity, AppConfig.APP_DESTORY_TEST, new BroadcastReceiverCallback() {
			@Override
			public void receiver(Context context, Intent intent) {
				mActivity.finish();
			}
		});
	}
	
	private void initView(View v) {
		mActivity.setFragmentTitle("设置");
		v.findViewById(R.id.setting_logout).setOnClickListener(this);
		v.findViewById(R.id.setting_path).setOnClickListener(this);
		TextView name = (TextView) v.findViewById(R.id.tv_logoutname);
		path = (TextView) v.findViewById(R.id.tv_path);
		// The same "down_load_path" key is written in onActivityResult. DownloadService's default is
		// used until a path is picked.
		path.setText(SharedPreferencesUtils.getString(mActivity, "down_load_path", DownloadService.DOWNLOAD_PATH));
		name.setText(MyApplication.getInstance().getLoginUser().nickname);
		ItemSettingFragment fragment = new ItemSettingFragment();
		FragmentManager fm = getChildFragmentManager();
		// replace rather than add, so recreating the view does not stack a second
		// ItemSettingFragment in the container.
		fm.beginTransaction().replace(R.id.fl_item_setting, fragment).commit();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_path:
				Intent intent = new Intent(getActivity(), FileManagerActivity.class);
				startActivityForResult(intent, FILE_RESULT_CODE);
				break;
			case R.id.setting_logout:
				logout();
				break;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; any returned intent whose extras are non-null is taken as a
		// choice.
		if (FILE_RESULT_CODE == requestCode && data != null) {
			Bundle bundle = data.getExtras();//得到传过来的Bundle
			if (bundle != null) {
				String down_path = bundle.getString("file");
				
				// The picked path is saved before being shown, so the next initView shows the same
				// value.
				SharedPreferencesUtils.saveString(mActivity, "down_load_path", down_path);
				path.setText(down_path);
			}
		}
	}
	
	/**
	 * 退出登陆提示
	 */
	private void logout() {
		// Nothing is sent until the positive button is pressed; the negative button only closes
		// the dialog.
		final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
		dialog.setMessage(R.string.tip_logout);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				postLogout();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.cancle, null);
		dialog.show();
	}
	
	/**
	 * 退出登陆
	 */
	
	protected void postLogout() {
		showWaitDialog("正在退出登录");
		// The logout call needs a fresh atk, so the two requests run in sequence through flatMap.
		MainFactory.getInstance().getAtk().flatMap(new Func1<AtkInfo, Observable<BaseResponse>>() {
			@Override
			public Observable<BaseResponse> call(AtkInfo atkInfo) {
				// A null atk or a code other than 1 ends the chain here with Observable.empty(),
				// so the subscriber gets only onCompleted and the wait dialog must be hidden in
				// this branch.
				if (atkInfo == null || 1 != atkInfo.code) {
					hideWaitDialog();
					UiUtils.toast(mActivity, "网络错误！");
					return Observable.empty();
				}
				return MainFactory2.getInstance().loginOut(atkInfo.atk, AppConstants.AccessKey, AppConstants.DeviceKey);
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResponse>() {
			@Override
			public void onCompleted() {
			}
			
			@Override
			public void onError(Throwable e) {
				hideWaitDialog();
				UiUtils.toast(mActivity, "网络错误！");
			}
			
			@Override
			public void onNext(BaseResponse response) {
				// Success requires code 1; any other response leaves the user logged in and only
				// hides the dialog.
				if (response != null && 1 == response.code) {
					hideWaitDialog();
					UiUtils.toast(mActivity, "退出登录成功");
					MyApplication.getInstance().Logout();
					// Stopping the notice service is wrapped so that a failure there is only
					// logged and does not skip the logout broadcast or finishing the activity.
					try {
						PollingUtils.stopNoticeService(getActivity(), NoticeService.class,
								"com.jalnorix.mengju.service.NoticeIntentService");
					} catch (Exception e) {
						Logger.d("e" + e.toString());
					}
					UiUtils.sendReceiver(mActivity, AppConfig.lOGIN_OUT);
					mActivity.finish();
				} else {
					UiUtils.toast(mActivity, "退出登录失败！");
					hideWaitDialog();
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from initReceiver so it does not outlive this fragment.
		UiUtils.destroyReceiver(mActivity, userTestReceiver);
	}
	
}
