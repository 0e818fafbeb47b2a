/*
 * Inflates the logged-in user's settings panel and sends taps on its three entries to other
 * screens. v_guess is hidden when AppConstants.IsGuess is true and shown otherwise. The flag is
 * read once, when the view is created.
 */
package com.jalnorix.mengju.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.MyDownloadActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.UiUtils;

public class UserLoginSettingFragment extends BaseFragment {
	
	private View v_guess;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_user_login_setting, container, false);
		// initVIew must run first, because initData uses the v_guess reference it sets.
		initVIew(v);
		initData();
		return v;
	}

	private void initData() {
		// Reads the static flag only at creation, so a later change has no effect until the view
		// is rebuilt.
		if(AppConstants.IsGuess){
			v_guess.setVisibility(View.GONE);
		}else{
			v_guess.setVisibility(View.VISIBLE);
		}
	}

	private void initVIew(View v) {
	    v.findViewById(R.id.setting_like).setOnClickListener(this);
	    v.findViewById(R.id.setting_guess_img).setOnClickListener(this);
	    v.findViewById(R.id.setting_download).setOnClickListener(this);
	    v_guess = v.findViewById(R.id.v_guess);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Records a Umeng count event before opening the guess screen.
		case R.id.setting_guess_img:
			UiUtils.onUmengEventCount(getActivity(), AppConfig.UMENG_SEARCH);
            UiUtils.showGuessActivity(getActivity());
			break;
		case R.id.setting_like:
			// Passes the fixed value 6 to showUserInfo.
			UiUtils.showUserInfo(getActivity(), 6); 
			break;
		case R.id.setting_download:
		    startActivity(new Intent(getActivity(),MyDownloadActivity.class));
			break;
		default:
			break;
		}
	}
	
}
