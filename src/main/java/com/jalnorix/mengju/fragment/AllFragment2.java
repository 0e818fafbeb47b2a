/*
 * Paged list of image specials backed by HomeAdapter3, which receives the list view and the
 * category tag AllFragment. Requests flow from onCreateView through requestList, which advances a
 * lastId and lastTime cursor, into executeOnLoadDataSuccess, and the empty layout's state follows
 * each reply. A collection broadcast receiver, registered in onCreateView and removed in
 * onDestroy, forwards item updates only when their category matches this fragment's tag.
 */
package com.jalnorix.mengju.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorix.mengju.Config;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment;
import com.jalnorix.mengju.connector.Super_GetImagesConnector;
import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.SpecialInfo;
import com.jalnorix.mengju.fragment.adapter.HomeAdapter3;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

public class AllFragment2 extends BaseListFragment {
	private View mView;
	private Context mContext;

	private Super_GetImagesConnector getImgConnector;

	private EmptyLayout mEmptyLayout;
	private ZrcListView mListView;
	private HomeAdapter3 homeAdapter;

	private BroadcastReceiver collectionReceiver;

	private int lastId = 0;
	/**
	 * Cursor pair from the last item of the previous page; 0 and 0 request the first page.
	 */
	private long lastTime = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		mView = View.inflate(mContext, R.layout.fragment_recommend, null);
		getImgConnector = new Super_GetImagesConnector(mContext);
		UiUtils.doCNZZTatistical(mContext, getImgConnector.getAPi());
		initView();
		initReceiver();
		mEmptyLayout.setErrorType(2);
		super.onCreateView(inflater, container, savedInstanceState);
		requestList(0);
		return mView;
	}

	private void initView() {
		mListView = (ZrcListView) mView.findViewById(R.id.home_list);
		mEmptyLayout = (EmptyLayout) mView.findViewById(R.id.error_layout);
		
		// The tag passed here must equal the category checked in the receiver, or updates never
		// reach this adapter.
		homeAdapter = new HomeAdapter3(mContext, false, mListView, "AllFragment");
	}

	private void initReceiver() {
		if (collectionReceiver != null) {
			UiUtils.destroyReceiver(getActivity(), collectionReceiver);
		}
		collectionReceiver = UiUtils.registerReceiver(getActivity(), Config.APP_COLLECTION_BROADCAST, new BroadcastReceiverCallback() {
			@Override
			public void receiver(Context context, Intent intent) {
				if (homeAdapter != null && mListView != null) {
					int id = Integer.parseInt(intent.getStringExtra("id"));
					// The id and position extras must parse as ints, or parseInt throws;
					// updateItem then receives the list position and the item id.
					int position = Integer.parseInt(intent.getStringExtra("position"));
					String category  = intent.getStringExtra("category");
					// Broadcasts with no category or a different one are ignored, which leaves
					// other lists that share the broadcast alone.
					if (category != null && "AllFragment".equals(category)) {
						homeAdapter.updateItem(position, id);
					}
				}

			}
		});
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
	public void onDestroy() {
		UiUtils.destroyReceiver(getActivity(), collectionReceiver);
		super.onDestroy();
	}

	@Override
	public BaseListAdapter getAdapter() {
		return homeAdapter;
	}

	@Override
	public ZrcListView getListView() {
		return mListView;
	}

	@Override
	public void requestList(int page) {
		// Resetting to page 0 clears both cursors before setCurrrentPage and the request.
		if (page == 0) {
			lastId = 0;
			lastTime = 0;
			setCurrrentPage();
		}
		getImgConnector.getImageSpecial(lastId, lastTime, new GetCacheDataLaterConnectionCallback<SpecialInfo>() {
			@Override
			public void result(SpecialInfo specialInfo, boolean isCacheData) {
				mListView.setRefreshSuccess("加载成功");
				if (specialInfo != null && 1 == specialInfo.code) {
					mEmptyLayout.setErrorType(4);
					// A page needs at least two items to move the cursor; after a one-item page,
					// the next request repeats the old lastId and lastTime.
					if (specialInfo.data.size() > 1) {
						lastId = specialInfo.data.get(specialInfo.data.size() - 1).id;
						lastTime = specialInfo.data.get(specialInfo.data.size() - 1).postTime;
					}
					executeOnLoadDataSuccess(specialInfo.data);
					// Checked after the data is handed over, so type 3 shows only when the adapter
					// ends up empty.
					if (homeAdapter.getCount() == 0) {
						mEmptyLayout.setErrorType(3);
					}
				} else {
					if (homeAdapter.getCount() == 0) {
						mEmptyLayout.setErrorType(3);
					}
				}
			}
		});
	}

	@Override
	public EmptyLayout getEmptyLayout() {
		return mEmptyLayout;
	}
}
