/*
 * Like the topic list, but on BaseListFragment2, and it can place a banner header above the
 * paintings. requestList(0) resets the cursor and goes through getBannerInfo: while no header is
 * present it fetches banners, adds them as a list header, and then calls requestList(1). Later
 * pages go straight to the tag or special-image endpoint. speCallback advances lastId/lastTime and
 * reports either executeOnLoadDataSuccess or executeOnLoadDataError. A like receiver, registered
 * once per instance, updates a row in place and shifts the position by one when the list has a
 * header.
 */
package com.jalnorix.mengju.fragment.paint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.adapter.PaintListAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment2;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.BannerResponse;
import com.jalnorix.mengju.entity.PaintList;
import com.jalnorix.mengju.entity.PaintingInfo;
import com.jalnorix.mengju.input.HomePictureHolder;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;

public class PaintItemFragment2 extends BaseListFragment2 {

	private FragmentActivity mActivity;
	private PaintListAdapter mPaintListAdapter;
	private HomePictureHolder mHolder;
	private String lastId = "";
	private long lastTime = 0;
	private boolean isTag = false;// 标签还是其他
	/**
	 * This flag is true once a banner header has been added, or when no banner is wanted;
	 * getBannerInfo reads it to skip the banner fetch.
	 */
	private boolean isHaverHeader = false;
	private String huati = "";

	public PaintItemFragment2() {
		super();
	}

	/**
	 * A topic constructor marks the banner as done, so it is never fetched; no header is added.
	 */
	public PaintItemFragment2(String huati, boolean isTag) {
		super();
		this.huati = huati;
		this.isTag = isTag;
		isHaverHeader = true;
	}

	private BroadcastReceiver painterZanReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity is captured here and used later by initReceiver and getListAdapter.
		mActivity = this.getActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The receiver field is never cleared before onDestroy, so a recreated view does not
		// register a second receiver.
		if (painterZanReceiver == null) {
			initReceiver();
		}
		// A fresh holder is made for each view, and the banner callback fills it and adds its root
		// view as the header.
		mHolder = new HomePictureHolder();
	}

	private void initReceiver() {
		painterZanReceiver = UiUtils.registerReceiver(mActivity,
				AppConfig.APP_PAINTERZAN_BROADCAST,
				new BroadcastReceiverCallback() {
					@Override
					public void receiver(Context context, Intent intent) {
						if (mPaintListAdapter != null && mListView != null) {
							int count = Integer.parseInt(intent
									.getStringExtra("count"));
							int position = Integer.parseInt(intent
									.getStringExtra("position"));
							String category = intent.getStringExtra("category");
							System.out.println("category=" + category + "count="
									+ count + "postion" + position + "huati"
									+ huati);
							if (category != null && huati.equals(category)) {
								try {
									PaintList info = (PaintList) mPaintListAdapter.getData()
											.get(position);
									if (-1 == count) {
										info.setLiked(0);
										info.setLikedNum(info.likedNum + count);
									} else if (1 == count) {
										info.setLiked(1);
										info.setLikedNum(info.likedNum + count);
									}
									mPaintListAdapter.getData().set(
											position, info);
									// Header presence is read from the list itself; with a banner
									// header, the item at data position 3 is updated at row 4.
									if(mListView.getHeaderViewsCount() > 0){
										mPaintListAdapter.updateItem(
												position+1, count,true);
									}else {
										mPaintListAdapter.updateItem(
												position, count,false);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				});
	}

	@Override
	public BaseListAdapter getListAdapter() {
		// A fresh adapter is built on every call and replaces mPaintListAdapter, which the like
		// receiver also uses.
		if (huati==null||"".equals(huati)) {
			huati = "painter";
		}
		mPaintListAdapter = new PaintListAdapter(mActivity, mListView, huati);
		return mPaintListAdapter;
	}

	private void getBannerInfo() {
		if (!isHaverHeader) {
			HttpClient.getInstance().getBannerInfo(
					new CacheCallback<BannerResponse>() {

						@Override
						public void result(BannerResponse response,
								boolean isCacheData) {
							if (response != null && 1 == response.code) {
								// A non-empty banner list adds the header at most once, while an
								// empty list removes any header the holder provided.
								if (response.data != null && response.data.size() != 0) {
									mHolder.setData(response.data);
									if (!isHaverHeader) {
										// The flag is set before addHeaderView so a later banner
										// result cannot add a second header. The header shifts
										// updateItem positions by one.
										isHaverHeader = !isHaverHeader;
										mListView.addHeaderView(mHolder
												.getRootView());
									}
								} else {
									mListView.removeHeaderView(mHolder
											.getRootView());
								}
							}
							// The paintings are requested after any banner result, successful or
							// not; page 1 takes the paging branch with the cursor that was just
							// reset.
							requestList(1);
						}
					});
		} else {
			requestList(1);
		}
	}

	@Override
	public void requestList(int page) {
		if (page == 0) {
			this.lastId = "";
			this.lastTime = 0;
			super.setCurrrentPage();
			// The page-0 branch makes no list request itself; getBannerInfo always ends in
			// requestList(1).
			getBannerInfo();
		} else {
			if (isTag) {
				HttpClient.getInstance().getTagImage(huati, lastId, speCallback);
			} else {
				HttpClient.getInstance().getComicImageSpecial(lastId, lastTime,
						speCallback);
			}
		}
	}

	@Override
	public void onDestroy() {
		UiUtils.destroyReceiver(getActivity(), painterZanReceiver);
		super.onDestroy();
	}

	CacheCallback<PaintingInfo> speCallback = new CacheCallback<PaintingInfo>() {

		@Override
		public void result(PaintingInfo response, boolean isCacheData) {
			mListView.setRefreshSuccess("\u52a0\u8f7d\u6210\u529f");
			if (response != null && response.data != null
					&& 1 == response.code) {
				mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
				// The cursor moves for any non-empty page.
				if (response.data.size() > 0) {
					lastId = response.data.get(response.data.size() - 1).oid;
					lastTime = response.data.get(response.data.size() - 1).createTime;
				}
				executeOnLoadDataSuccess(response.data);
			} else {
				// A null, data-less or non-1 response goes to the base class's error handling.
				executeOnLoadDataError();
			}
		}
	};
}
