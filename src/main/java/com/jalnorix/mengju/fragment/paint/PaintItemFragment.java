/*
 * Shows a pull-to-refresh list of paintings, taken either from one tag's images or from the
 * general special-image feed, depending on the isTag flag passed to the constructor.
 * requestList(0) resets the lastId/lastTime cursor and the base page; each result in speCallback
 * moves the cursor to the final item and passes the data to executeOnLoadDataSuccess. A broadcast
 * receiver updates a row's liked state and like count in place, but only for broadcasts whose
 * category matches huati. huati defaults to "painter" when null or empty, and that same value is
 * the adapter's category and the broadcast filter.
 */
package com.jalnorix.mengju.fragment.paint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.adapter.PaintListAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.entity.PaintList;
import com.jalnorix.mengju.entity.PaintingInfo;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

public class PaintItemFragment extends BaseListFragment {

	private View mView;
	private FragmentActivity mActivity;
	private ZrcListView mListView;
	private EmptyLayout mEmptyLayout;
	private PaintListAdapter mPaintListAdapter;
	private String lastId = "";
	private long lastTime = 0;
	private boolean isTag = false;// 标签还是其他
	private String huati = "";
	/**
	 * This flag is never set to true in this class, so like updates always use the unshifted
	 * position.
	 */
	private boolean isHaverHeader = false;

	public PaintItemFragment() {
		super();
	}

	/**
	 * Android recreates fragments through the no-argument constructor, so after recreation huati
	 * and isTag fall back to their defaults.
	 */
	public PaintItemFragment(String huati, boolean isTag) {
		super();
		this.huati = huati;
		this.isTag = isTag;
	}

	private BroadcastReceiver painterZanReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = this.getActivity();
		// The view is inflated without the container as parent, and the returned view is what the
		// fragment shows.
		mView = View.inflate(mActivity, R.layout.fragment_comic, null);
		initView();
		initReceiver();
		mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
		super.onCreateView(inflater, container, savedInstanceState);
		requestList(0);
		return mView;
	}

	private void initReceiver() {
		if (painterZanReceiver != null) {
			UiUtils.destroyReceiver(mActivity, painterZanReceiver);
		}
		painterZanReceiver = UiUtils.registerReceiver(mActivity,
				AppConfig.APP_PAINTERZAN_BROADCAST,
				new BroadcastReceiverCallback() {
					@Override
					public void receiver(Context context, Intent intent) {
						if (mPaintListAdapter != null && mListView != null) {
							// Both extras are parsed outside the try block, so a missing or
							// non-numeric "count" or "position" throws out of the receiver.
							int count = Integer.parseInt(intent
									.getStringExtra("count"));
							int position = Integer.parseInt(intent
									.getStringExtra("position"));
							String category = intent.getStringExtra("category");
							// The category filter lets several instances on different topics
							// ignore each other's like events.
							if (category != null && huati.equals(category)) {
								try {
									PaintList info = (PaintList) mPaintListAdapter.getData()
									.get(position);
									// For example, a row with likedNum 5 and count -1 becomes
									// liked 0, likedNum 4; a count other than ±1 leaves the item's
									// fields unchanged.
									if (-1 == count) {
										info.setLiked(0);
										info.setLikedNum(info.likedNum + count);
									} else if (1 == count) {
										info.setLiked(1);
										info.setLikedNum(info.likedNum + count);
									}
									mPaintListAdapter.getData().set(
											position, info);
									if(isHaverHeader){
										mPaintListAdapter.updateItem(
												position+1, count,isHaverHeader);
									}else {
										mPaintListAdapter.updateItem(
												position, count,isHaverHeader);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}
						}
					}
				});
	}

	private void initView() {
		mListView = (ZrcListView) mView.findViewById(R.id.comic_list);
		mEmptyLayout = (EmptyLayout) mView.findViewById(R.id.error_layout);
		// Tapping the empty or error layout retries from the first page.
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				requestList(0);
			}
		});
		if (huati==null||"".equals(huati)) {
			huati = "painter";
		}
		mPaintListAdapter = new PaintListAdapter(mActivity, mListView, huati);
	}

	@Override
	protected boolean getIsPull() {
		return true;
	}

	@Override
	protected int getPaintSize() {
		return 20;
	}

	@Override
	protected void pullToRefresh() {
		// The refresh restarts from page 0 and then starts load-more on the list.
		requestList(0);
		// 滚动时自动加载
		mListView.startLoadMore();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is redrawn on every resume, so like changes made while the fragment was away
		// are shown.
		mPaintListAdapter.notifyDataSetChanged();
	}

	@Override
	public BaseListAdapter getAdapter() {
		return mPaintListAdapter;
	}

	@Override
	public ZrcListView getListView() {
		return mListView;
	}

	@Override
	public void requestList(int page) {
		// Page 0 clears the cursor; any other page continues from the lastId and lastTime left by
		// the previous result.
		if (page == 0) {
			this.lastId = "";
			this.lastTime = 0;
			super.setCurrrentPage();
		}
		if (isTag) {
			// The tag endpoint pages by lastId only, while the special-image endpoint also takes
			// lastTime.
			HttpClient.getInstance().getTagImage(huati, lastId, speCallback);
		} else {
			HttpClient.getInstance().getComicImageSpecial(lastId, lastTime,
					speCallback);
		}
	}

	@Override
	public void onDestroy() {
		UiUtils.destroyReceiver(getActivity(), painterZanReceiver);
		super.onDestroy();
	}

	@Override
	public EmptyLayout getEmptyLayout() {
		return mEmptyLayout;
	}

	/**
	 * This callback is shared by both endpoints; isCacheData is never read, so cached and network
	 * results are handled the same way.
	 */
	CacheCallback<PaintingInfo> speCallback = new CacheCallback<PaintingInfo>() {

		@Override
		public void result(PaintingInfo response, boolean isCacheData) {
			// The refresh indicator is finished on every result, including a failed one.
			mListView.setRefreshSuccess("\u52a0\u8f7d\u6210\u529f");
			if (response != null && response.data != null
					&& 1 == response.code) {
				mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
				// The cursor moves for any non-empty page.
				if (response.data.size() > 0) {
					// For a page whose last item has oid X and createTime T, the next request
					// sends X and T.
					lastId = response.data.get(response.data.size() - 1).oid;
					lastTime = response.data.get(response.data.size() - 1).createTime;
				}
				executeOnLoadDataSuccess(response.data);
				if (mPaintListAdapter.getCount() == 0) {
					mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
				}
			} else {
				// A bad response only shows the clickable empty state when no rows are loaded.
				if (mPaintListAdapter.getCount() == 0) {
					mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
				}
			}
		}
	};
}
