/*
 * Home list of image specials, paged by both id and post time and kept in step with like counts
 * from app-wide collection broadcasts. onCreateView creates the connector, finds the views,
 * registers the receiver and requests page 0; the receiver stays registered until onDestroy. Each
 * reply from the connector goes to executeOnLoadDataSuccess and moves the lastId and lastTime
 * cursor pair.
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
import com.jalnorix.mengju.entity.SpecialDataInfo;
import com.jalnorix.mengju.entity.SpecialInfo;
import com.jalnorix.mengju.fragment.adapter.HomeAdapter;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.ArrayList;

public class AllFragment extends BaseListFragment {
	private View mView;
	private Context mContext;
	private ZrcListView mList;
	private HomeAdapter homeAdapter;
	private Super_GetImagesConnector getImgConnector;
	private BroadcastReceiver collectionReceiver;
	private EmptyLayout mEmptyLayout;
	/**
	 * Cursor pair taken from the last item of the latest page; both return to 0 on a reset.
	 */
	private int lastId = 0;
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
		mList = (ZrcListView) mView.findViewById(R.id.home_list);
		mEmptyLayout = (EmptyLayout) mView.findViewById(R.id.error_layout);
		homeAdapter = new HomeAdapter(mContext, false);

	}

	private void initReceiver() {
		// Unregisters any earlier receiver first, so a second call replaces it instead of adding
		// another one.
		if (collectionReceiver != null) {
			UiUtils.destroyReceiver(getActivity(), collectionReceiver);
		}
		collectionReceiver = UiUtils.registerReceiver(getActivity(), Config.APP_COLLECTION_BROADCAST, new BroadcastReceiverCallback() {
			@Override
			public void receiver(Context context, Intent intent) {
				if (homeAdapter != null) {
					// Both extras must be decimal strings; Integer.parseInt throws
					// NumberFormatException on null or on other text.
					int id = Integer.parseInt(intent.getStringExtra("id"));
					int count = Integer.parseInt(intent.getStringExtra("count"));
					ArrayList<SpecialDataInfo> list = homeAdapter.getData();
					// Linear search for the first item with that id; its like count changes by
					// count, so 10 with count -1 becomes 9. If no item matches, nothing changes,
					// but the adapter still refreshes.
					for (SpecialDataInfo inf : list)
						if (inf.id == id) {
							inf.like += count;
							break;
						}
					homeAdapter.notifyDataSetChanged();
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
		mList.startLoadMore();
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver created by initReceiver, pairing with the registration made in
		// onCreateView.
		UiUtils.destroyReceiver(getActivity(), collectionReceiver);
		super.onDestroy();
	}

	@Override
	public BaseListAdapter getAdapter() {
		return homeAdapter;
	}

	@Override
	public ZrcListView getListView() {
		return mList;
	}

	@Override
	public void requestList(int page) {
		// Page 0 clears both cursors and calls setCurrrentPage before the request.
		if (page == 0) {
			lastId = 0;
			lastTime = 0;
			setCurrrentPage();
		}
		getImgConnector.getImageSpecial(lastId, lastTime, new GetCacheDataLaterConnectionCallback<SpecialInfo>() {
			@Override
			public void result(SpecialInfo specialInfo, boolean isCacheData) {
				mList.setRefreshSuccess("加载成功");
				if (specialInfo != null && 1 == specialInfo.code) {
					mEmptyLayout.setErrorType(4);
					// The cursor moves only for pages of at least two items. If the last item has
					// id 48 and postTime T, the next request sends 48 and T.
					if (specialInfo.data.size() > 1) {
						lastId = specialInfo.data.get(specialInfo.data.size() - 1).id;
						lastTime = specialInfo.data.get(specialInfo.data.size() - 1).postTime;
					}
					// Data reaches the base class whether or not isCacheData is set, because the
					// flag is never checked.
					executeOnLoadDataSuccess(specialInfo.data);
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
