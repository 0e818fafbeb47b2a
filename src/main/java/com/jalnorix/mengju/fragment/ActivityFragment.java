/*
 * Shows the activity list inside UserInfoActivity as a pull-to-refresh list that pages by id.
 * onCreateView builds the connector and the views, then asks for the first page. Each reply moves
 * the lastId cursor, hands its items to BaseListFragment through executeOnLoadDataSuccess and sets
 * the empty layout's state from the outcome.
 */
package com.jalnorix.mengju.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment;
import com.jalnorix.mengju.connector.Super_GetActivityImagesConnector;
import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.ActivelInfo;
import com.jalnorix.mengju.fragment.adapter.ActiveAdapter;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

public class ActivityFragment extends BaseListFragment {
	private ZrcListView mListView;
	private EmptyLayout mEmptyLayout;
	private Super_GetActivityImagesConnector activConn;
	private UserInfoActivity mAcrivity;
	private ActiveAdapter mAdapter;
	/**
	 * Paging cursor: the id of the last item of the previous page, or 0 for the first page.
	 */
	private int lastId = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if any other activity hosts this fragment.
		mAcrivity = (UserInfoActivity) activity;
		mAcrivity.setFragmentTitle("\u6d3b\u52a8");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_activity, container, false);
		activConn = new Super_GetActivityImagesConnector(mAcrivity);
		UiUtils.doCNZZTatistical(mAcrivity, activConn.getAPi());
		initView(view);
		mEmptyLayout.setErrorType(2);
		// The views and the initial error type are set before the base onCreateView and the first
		// request, so the getters and the first reply find them ready.
		super.onCreateView(inflater, container, savedInstanceState);
		requestList(0);
		return view;
	}

	private void initView(View view) {

		mListView = (ZrcListView) view.findViewById(R.id.home_list);
		mEmptyLayout = (EmptyLayout) view.findViewById(R.id.empty);
		mAdapter = new ActiveAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected boolean getIsPull() {
		return true;
	}

	@Override
	protected void pullToRefresh() {
		requestList(0);
		mListView.startLoadMore();
	}

	@Override
	public BaseListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public EmptyLayout getEmptyLayout() {
		return mEmptyLayout;
	}

	@Override
	public ZrcListView getListView() {
		return mListView;
	}

	@Override
	public void requestList(int page) {
		// Page 0 restarts from the top: the cursor returns to 0 and setCurrrentPage runs before
		// the request.
		if (page == 0) {
			lastId = 0;
			setCurrrentPage();
		}
		activConn.getActivityImage(lastId, new GetCacheDataLaterConnectionCallback<ActivelInfo>() {
			@Override
			public void result(ActivelInfo acrivInfo, boolean isCacheData) {
				mListView.setRefreshSuccess("加载成功");
				// Only code 1 counts as success. A null reply or any other code leaves the list
				// unchanged and shows type 3 only if it is empty.
				if (acrivInfo != null && 1 == acrivInfo.code) {
					mEmptyLayout.setErrorType(4);
					// The cursor moves only for pages of two or more items. For example, ids 30,
					// 29 and 28 make lastId 28, while a one-item page keeps the old value.
					if (acrivInfo.data.size() > 1)
						lastId = acrivInfo.data.get(acrivInfo.data.size() - 1).id;
					executeOnLoadDataSuccess(acrivInfo.data);
					if (mAdapter.getCount() == 0) {
						mEmptyLayout.setErrorType(3);
					}
				} else {
					if (mAdapter.getCount() == 0) {
						mEmptyLayout.setErrorType(3);
					}
				}
			}
		});
	}
}
