/*
 * Hosts one fragment, chosen by the int extra USER_INFO_DISPLAY_TYPE, under a shared header with a
 * back button and a title. onCreate maps the extra to a fragment class, puts it into
 * fragment_container, and keeps a weak reference so back presses can be offered to the fragment
 * first. Hosted fragments can change the header through the public title methods and close the
 * screen through closeActivity.
 */
package com.jalnorix.mengju.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.fragment.AboutFragment;
import com.jalnorix.mengju.fragment.EditPwdFragment;
import com.jalnorix.mengju.fragment.EventFragment;
import com.jalnorix.mengju.fragment.EventGuessFragment;
import com.jalnorix.mengju.fragment.FeedBackFragment;
import com.jalnorix.mengju.fragment.GuessTopFragment;
import com.jalnorix.mengju.fragment.RuleFragment;
import com.jalnorix.mengju.fragment.StoreFragment;
import com.jalnorix.mengju.fragment.daily.DailyUserFragment2;
import com.jalnorix.mengju.fragment.daily.UpLoadImgFragment;
import com.jalnorix.mengju.fragment.news.MoreNewsFragment;
import com.jalnorix.mengju.fragment.paint.MyPaintFragment;
import com.jalnorix.mengju.fragment.paint.PainterDetailFragment;
import com.jalnorix.mengju.fragment.paint.PainterTagFragment;
import com.jalnorix.mengju.fragment.pictures.ThemeListBenFragment;
import com.jalnorix.mengju.fragment.pictures.ThemeListFragment;
import com.jalnorix.mengju.fragment.user.UserAddressFragment;
import com.jalnorix.mengju.fragment.user.UserLikeFragment;
import com.jalnorix.mengju.fragment.user.UserProtocolFragment;
import com.jalnorix.mengju.fragment.user.UserSettingFragment;
import com.jalnorix.mengju.fragment.user.UserTestFragment;
import com.jalnorix.mengju.util.UiUtils;

import java.lang.ref.WeakReference;

public class UserInfoActivity extends BaseActivity {

	/** USER_INFO_DISPLAY_TYPE 为key值 用户信息填写功能 */
	public static final int USER_SETTING = 1, USER_LIKE = 6, USER_PROTOCOL = 7,
			USER_STORE = 9, EDIT_USER_PWD = 10, EDIT_USER_ADDRESS = 11,
			NEWNS_MOREINFO = 12, ACTIVITY_RULE = 0, SEARCHLIST = 2,
			INFO_ACTIVITY = 3, APP_ABOUT = 4, INFO_GUESSTOP = 5,
			App_FEEDBACK = 8, COMICER_DETAIL = 13, COMICER_COMIC = 14,
			PAINTER_TAG = 16, USER_TEST = 17, EVENT_QUESS = 18, USER_DAILY = 19, 
			UPLOAD_IMG = 20, THEME_LIST_BEN = 21;

	private RelativeLayout title;
	private TextView titleName;

	/**
	 * A weak reference to the hosted fragment, which is owned by the fragment manager; get() may
	 * return null.
	 */
	private WeakReference<BaseFragment> mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		titleName = (TextView) findViewById(R.id.tv_title);
		title = (RelativeLayout) findViewById(R.id.header);

		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeActivity();
			}
		});

		// When the extra is absent, the value defaults to 0, which is ACTIVITY_RULE and shows
		// RuleFragment.
		int displayType = getIntent().getIntExtra("USER_INFO_DISPLAY_TYPE", 0);
		BaseFragment fragment = null;

		// Values with no case, such as 15 or 22, leave fragment as null.
		switch (displayType) {
		case NEWNS_MOREINFO:
			fragment = new MoreNewsFragment();
			break;
		case USER_SETTING:
			fragment = new UserSettingFragment();
			break;
		case ACTIVITY_RULE:
			fragment = new RuleFragment();
			break;
		case SEARCHLIST:
			fragment = new ThemeListFragment();
			break;
		case INFO_ACTIVITY:
			fragment = new EventFragment();
			break;
		case APP_ABOUT:
			fragment = new AboutFragment();
			break;
		case INFO_GUESSTOP:
			fragment = new GuessTopFragment();
			break;
		case USER_LIKE:
			fragment = new UserLikeFragment();
			break;
		case USER_PROTOCOL:
			fragment = new UserProtocolFragment();
			break;
		case App_FEEDBACK:
			fragment = new FeedBackFragment();
			break;
		case USER_STORE:
			fragment = new StoreFragment();
			break;
		case EDIT_USER_PWD:
			fragment = new EditPwdFragment();
			break;
		case EDIT_USER_ADDRESS:
			fragment = new UserAddressFragment();
			break;
		case COMICER_DETAIL:
			fragment = new PainterDetailFragment();
			break;
		case COMICER_COMIC:
			
			fragment = new MyPaintFragment();
			
			
			break;
		case PAINTER_TAG:
			fragment = new PainterTagFragment();
			break;
		case USER_TEST:
			fragment = new UserTestFragment();
			break;
		case EVENT_QUESS:
			fragment = new EventGuessFragment();
			break;
		case USER_DAILY:
			fragment = new DailyUserFragment2();
			break;
		case UPLOAD_IMG:
			fragment = new UpLoadImgFragment();
			break;
		case THEME_LIST_BEN:
			fragment = new ThemeListBenFragment();
			break;
		}
		// replace removes whatever fragment is in fragment_container before adding the new one;
		// commit schedules the transaction rather than running it immediately.
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		mFragment = new WeakReference<BaseFragment>(fragment);
		trans.replace(R.id.fragment_container, fragment);
		trans.commit();
	}

	/**
	 * Called by the header's back button; it hides the keyboard before finishing so the keyboard
	 * does not stay visible.
	 */
	public void closeActivity() {
		UiUtils.hideSoftInput(this, getCurrentFocus());
		finish();
	}

	/**
	 * Lets the hosted fragment set the header text.
	 */
	public void setFragmentTitle(String title) {
		titleName.setText(title);
	}

	public void setFragmentTitleColor(int colorId) {
		titleName.setTextColor(getResources().getColor(R.color.pink));
	}

	/**
	 * Hides the whole header, including the back button.
	 */
	public void setActivityTitleGone() {
		title.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// The fragment's onBackPressed gets the back press first; only a false result lets the
		// activity's default handling run. For example, a fragment returning true keeps the
		// activity open.
		if (mFragment != null && mFragment.get() != null && mFragment.get() instanceof BaseFragment) {
			BaseFragment bf = mFragment.get();
			if (!bf.onBackPressed()) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// KEYCODE_UNKNOWN events are also offered to the fragment's onBackPressed, but its result
		// is ignored and the key still goes to super.
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN && mFragment.get() instanceof BaseFragment) {
			mFragment.get().onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
}
