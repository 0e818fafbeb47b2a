/*
 * Shows a grid of theme tags, loaded through SuperGetTagConnector into the shared datas list, with
 * a search box in the grid header. Tapping a tag opens UserInfoActivity for that theme, but tag
 * type 2 requires login and type 3 also requires a purchased user property. Pressing Enter in the
 * search box opens the same activity in tag-search mode instead. Three broadcast receivers
 * registered in initView redraw the grid on login, logout and theme purchase, and onDestroy
 * unregisters them.
 */
package com.jalnorix.mengju.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalnorix.mengju.Config;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.connector.SuperGetTagConnector;
import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.TagDataInfo;
import com.jalnorix.mengju.entity.TagInfo;
import com.jalnorix.mengju.fragment.adapter.ThemeAdapter;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题界面
 * 
 */
public class ThemeFragment extends BaseFragment {

	private Context context;
	private View mView;
	private EditText edit_search;
	private GridViewWithHeaderAndFooter tag_list;
	private SuperGetTagConnector superGetTagConnector;
	/**
	 * The adapter is built on this same list object, so updates must clear and refill it in place
	 * rather than assign a new list.
	 */
	public List<TagDataInfo> datas = null;
	private ThemeAdapter mThemeAdapter;
	private MyApplication mApplication;
	private BroadcastReceiver loginSuccess;
	private BroadcastReceiver logoutSucess;
	private BroadcastReceiver buyReciver;
	private ImageView iv_clear;

	/********** 加载提示界面 ***********/
	private static EmptyLayout mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		mView = View.inflate(context, R.layout.fragment_theme, null);
		superGetTagConnector = new SuperGetTagConnector(context);
		mApplication = MyApplication.getInstance();
		// Must exist before initView, because the adapter is constructed there with this list.
		datas = new ArrayList<TagDataInfo>();
		initView();
		// Runs after initView because getTagData uses mEmptyView, which initView assigns.
		getTagData();
		setTagListener();
		return mView;
	}

	@SuppressLint("NewApi")
	private void initView() {
		tag_list = (GridViewWithHeaderAndFooter) mView
				.findViewById(R.id.gv_list);
		mEmptyView = (EmptyLayout) mView.findViewById(R.id.error_layout);
		mEmptyView.setOnLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getTagData();
			}
		});
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_search_header, null);
		edit_search = (EditText) headerView.findViewById(R.id.search_edittext);
		iv_clear = (ImageView) headerView.findViewById(R.id.iv_clear);
		tag_list.addHeaderView(headerView);
		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while there is text; clearing the text through the
				// icon triggers this watcher again and hides it.
				if (s.length() == 0) {
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);
				}
			}
		});

		iv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edit_search.setText("");
			}

		});
		loginSuccess = UiUtils.registerReceiver(context,
				new BroadcastReceiverCallback() {

					@Override
					public void receiver(Context context, Intent intent) {
						// The receivers are registered before the adapter is created at the end of
						// initView, so the null check covers a broadcast arriving in between.
						if (mThemeAdapter != null) {
							mThemeAdapter.notifyDataSetChanged();
						}
					}
				}, Config.LOGIN_SUCCESS);

		logoutSucess = UiUtils.registerReceiver(context,
				new BroadcastReceiverCallback() {

					@Override
					public void receiver(Context context, Intent intent) {
						if (mThemeAdapter != null) {
							mThemeAdapter.notifyDataSetChanged();
						}

					}
				}, Config.lOGIN_OUT);

		buyReciver = UiUtils.registerReceiver(context,
				new BroadcastReceiverCallback() {

					@Override
					public void receiver(Context context, Intent intent) {
						if (mThemeAdapter != null) {
							mThemeAdapter.notifyDataSetChanged();
						}

					}
				}, Config.APP_BUY_THEME);

		// The Enter key, not text changes, starts a search.
		edit_search.setOnKeyListener(onKeyListener);
		mThemeAdapter = new ThemeAdapter(context, datas);
		tag_list.setAdapter(mThemeAdapter);
	}

	private void getTagData() {
		// State 2 is set before each request; state 4 is set only when the callback gets non-null
		// data, so a failed load leaves state 2 showing.
		mEmptyView.setErrorType(2);
		superGetTagConnector.getTagDefault(tagCallback);
	}

	private void setTagListener() {
		tag_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards the click before any data has loaded.
				if (datas == null || datas.size() == 0) {
					return;
				}
				UiUtils.hideSoftInput(context, view);
				// 点击主题事件
				String tagName = datas.get(position - 2).getName();
				// Grid positions are offset by 2 from list indices, so position 2 maps to datas
				// entry 0.
				int themeId = datas.get(position - 2).getId();
				int type = datas.get(position - 2).getType();
				// Type 1 opens directly, type 2 needs login, and type 3 needs login plus a
				// purchase check; any other type, or a type 3 tag with a name other than the three
				// listed, does nothing.
				if (1 == type) {
					getThemeData(tagName, themeId);
				} else if (2 == type) {
					// 需要先判断登录状态
					if (mApplication.isLogin()) {
						getThemeData(tagName, themeId);
					} else {
						startActivity(new Intent(context, LoginActivity.class));
					}

				} else if (3 == type) {
					if (mApplication.isLogin()) {
						/* 腐向、绅士、扫图 需要提权才可以进入 */

						if ("腐向".equals(tagName)) {
							isBuy(tagName, themeId, "user.fu");
						} else if ("绅士".equals(tagName)) {
							isBuy(tagName, themeId, "user.shen");
						} else if ("扫图".equals(tagName)) {
							isBuy(tagName, themeId, "user.sao");
						}

					} else {
						startActivity(new Intent(context, LoginActivity.class));
					}

				}

			}
		});
	}

	/**
	 * 判断是否为付费用户
	 * 
	 * @param tagName
	 * @param themeId
	 * @param property
	 */
	private void isBuy(String tagName, int themeId, String property) {

		// Only the exact stored value "success" counts as purchased; any other value or none shows
		// the user-info screen with code 9.
		if (mApplication.getProperty(property) != null
				&& "success".equals(mApplication
						.getProperty(property))) {
			getThemeData(tagName, themeId);
		} else {
			// 进行提权购买
			UiUtils.showUserInfo(context, 9);
		}
	}

	private void getSearchPhotosData(String tagName) {
		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra("USER_INFO_DISPLAY_TYPE", 2);
		intent.putExtra("searchTag", tagName);
		// Same target and display type as getThemeData, but flagged as a free-text tag search with
		// no theme id.
		intent.putExtra("isThemeID", false);
		startActivity(intent);
	}

	/**
	 * 点击主题进入该主题的图片界面
	 */

	private void getThemeData(String tagName, int themeId) {

		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra("USER_INFO_DISPLAY_TYPE", 2);
		intent.putExtra("themeId", themeId);
		intent.putExtra("searchTag", tagName);
		intent.putExtra("isThemeID", true);
		startActivity(intent);
	}

	/**
	 * 获取首页Tag数据的回调
	 */
	GetCacheDataLaterConnectionCallback<TagInfo> tagCallback = new GetCacheDataLaterConnectionCallback<TagInfo>() {

		@Override
		public void result(TagInfo response, boolean isCache) {
			if (response != null && response.data != null) {
				// Both branches replace the list wholesale, so a later non-cached result simply
				// overwrites earlier cached data.
				if (isCache) {
					datas.clear();
					datas.addAll(response.data);
					System.out.println("isCacheData" + isCache);
					mThemeAdapter.notifyDataSetChanged();
					mEmptyView.setErrorType(4);
				} else {
					datas.clear();
					datas.addAll(response.data);
					System.out.println("isCacheData" + isCache);
					mThemeAdapter.notifyDataSetChanged();
					mEmptyView.setErrorType(4);
				}
			}
		}
	};

	/**
	 * 软键盘的事件的监听
	 */

	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_UP) {
				if (checkEdittext()) {
					UiUtils.hideSoftInput(context, v);
					getSearchPhotosData(edit_search.getText().toString());

					// The key is consumed only when a search starts; with empty text false is
					// returned, so the key gets its default handling.
					return true;
				}
			}
			return false;
		}
	};

	public boolean checkEdittext() {
		final String tag = edit_search.getText().toString();
		// Text made only of spaces still counts as non-empty.
		return tag != null && !tag.equals("");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the three receivers from initView, using the same context they were
		// registered with.
		UiUtils.destroyReceiver(context, loginSuccess);
		UiUtils.destroyReceiver(context, logoutSucess);
		UiUtils.destroyReceiver(context, buyReciver);
	}
}
