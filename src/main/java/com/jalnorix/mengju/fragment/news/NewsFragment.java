/*
 * A news home list with a header of two image shortcuts above rows loaded through HttpClient.
 * initData fetches the first page with a cache-aware callback, and initDataMore fetches later
 * pages using lastTime, the time of the last group received, as the cursor. notifyAdapter decides
 * whether to clear the list and advances the cursor. getLists flattens the grouped response into
 * typed rows and captures any ad entry into newsAds for the adapter. EmptyLayout shows loading,
 * error or nothing, depending on the result and on whether rows already exist.
 */
package com.jalnorix.mengju.fragment.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.InfoDetailActivity;
import com.jalnorix.mengju.adapter.InfoAdapter;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.Callback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.InfoResponse;
import com.jalnorix.mengju.entity.InfoEntity;
import com.jalnorix.mengju.entity.NewsAds;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.ArrayList;

/**
 * 资讯主页面
 */
public class NewsFragment extends BaseFragment {

	private ZrcListView listView;
	private Activity mActivity;
	private View mView;

	/**
	 * Paging cursor; 0 tells notifyAdapter that the response is a first page, so existing rows are
	 * cleared before adding.
	 */
	private long lastTime = 0;
	/**
	 * Rebuilt on every first-page load and filled by getLists whenever a "post_ad" group appears.
	 */
	private NewsAds newsAds;
	private EmptyLayout mEmptyLayout;
	private InfoAdapter infoAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		mView = View.inflate(mActivity, R.layout.fragment_news, null);
		initViews();
		initData();

		return mView;
	}

	private void initViews() {
		listView = (ZrcListView) $(mView, R.id.listView);
		mEmptyLayout = (EmptyLayout) $(mView, R.id.error_layout);

		// The header takes list position 0, which is why item clicks subtract one before reading
		// the adapter.
		View headerView = LayoutInflater.from(mActivity).inflate(R.layout.item_header_news,null);
		$(headerView, R.id.iv_event).setOnClickListener(this);
		$(headerView, R.id.iv_guess).setOnClickListener(this);

		listView.addHeaderView(headerView);

		// Shows the loading state until the first callback arrives.
		mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping the empty or error layout retries the first page.
				initData();
			}
		});

		$(mView, R.id.news_more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The "type_news" value makes MoreNewsFragment show its news-info and theme tabs.
				UiUtils.showViewPagerInfo(mActivity, 12, "type_news");
			}
		});

		listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			@Override
			public void onItemClick(ZrcListView parent, View view, int position, long id) {
				// Subtracting one skips the header row, so the first data row at position 1 maps
				// to adapter index 0.
				InfoEntity info = (InfoEntity) infoAdapter.getItem(position - 1);
				Intent intent = new Intent(getActivity(), InfoDetailActivity.class);
				intent.putExtra("id", info.id);
				intent.putExtra("category", info.category);
				getActivity().startActivity(intent);
			}
		});

		setHomeOnRefreshListener();
		// The adapter starts empty and is filled only through notifyAdapter.
		infoAdapter = new InfoAdapter(null, null, mActivity);
		listView.setAdapter(infoAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.iv_event) {// 活动
			UiUtils.showUserInfo(mActivity, 3);
		} else if (v.getId() == R.id.iv_guess) {
			UiUtils.showGuessActivity(mActivity);
		}
	}

	// 加载资讯数据
	private void initData() {
		newsAds = new NewsAds();
		HttpClient.getInstance().getInfo(0L, new CacheCallback<InfoResponse>() {
			@Override
			public void result(InfoResponse response, boolean isCacheData) {
				// Ends the refresh indicator for cached, fresh and failed results alike.
				listView.setRefreshSuccess();
				if (response != null && response.post != null) {
					mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
					// Resetting the cursor makes notifyAdapter clear old rows, and startLoadMore
					// re-enables paging that an earlier empty page may have stopped.
					lastTime = 0;
					listView.startLoadMore();
					if (isCacheData) {
						notifyAdapter(response);
					} else {
						notifyAdapter(response);
					}
				} else {
					// Failure shows the network error only when no rows are listed; otherwise the
					// existing rows stay visible.
					mEmptyLayout.setErrorType(infoAdapter.getCount() == 0 ? EmptyLayout.NETWORK_ERROR : EmptyLayout.HIDE_LAYOUT);
				}
			}
		});
	}

	// 加载更多
	private void initDataMore() {
		HttpClient.getInstance().getInfoMore(lastTime, new Callback<InfoResponse>() {
			@Override
			public void result(InfoResponse response) {
				listView.setLoadMoreSuccess();
				if (response != null && response.post != null) {
					notifyAdapter(response);
				}
			}
		});
	}

	/** 通知更新Adapter */
	public void notifyAdapter(InfoResponse response) {
		if (lastTime == 0) {
			infoAdapter.clearList();
		}
		infoAdapter.setList(getLists(response.post));
		infoAdapter.setAds(newsAds);
		infoAdapter.notifyDataSetChanged();
		// For example, groups with times 300, 200 and 100 leave lastTime at 100 for the next
		// request, while an empty page stops load-more instead.
		if (response.post.data.size() > 0) {
			lastTime = response.post.data.get(response.post.data.size() - 1).time;
		} else {
			listView.stopLoadMore();
		}
	}

	/**
	 * Only entries inside each group's list become rows, each stamped with its group's time; an ad
	 * group contributes no row of its own and only updates newsAds.
	 */
	public ArrayList<InfoEntity> getLists(InfoResponse.Info _info) {
		ArrayList<InfoEntity> listDatas = new ArrayList<InfoEntity>();
		int index = 0;
		for (int i = 0; i < _info.data.size(); i++) {
			if (_info.data.get(i).type.equals("post_ad")) {
				InfoEntity info = new InfoEntity();
				info.coverImage = _info.data.get(i).coverImage;
				info.type = 2;
				info.category = "有爱周边";
				info.title = "";
				index = i;
				// 广告保存
				newsAds.coverImage = _info.data.get(i).coverImage;
				newsAds.type = _info.data.get(i).type;
				newsAds.create_time = _info.data.get(i).create_time;
				newsAds.id = _info.data.get(i).id;
				newsAds.url = _info.data.get(i).url;
			}
			for (int k = 1, end = (index == i) ? i : 0; k < end; k++) {
				if (_info.data.get(k).list != null) {
					index += _info.data.get(k).list.size();
				}
			}
			if (_info.data.get(i).list != null) {
				for (int j = 0; j < _info.data.get(i).list.size(); j++) {
					InfoEntity info = _info.data.get(i).list.get(j);
					info.showBottom = false;
					info.type = 1;
					info.time = _info.data.get(i).time;
					// A group of one yields a single row with type 0 and showBottom true; a group
					// of three yields rows typed 0, 1, 1, all with showBottom false.
					if (_info.data.get(i).list.size() == 1) {
						info.showBottom = true;
						info.type = 0;
						listDatas.add(info);
					} else {
						if (j == 0) {// 最上面item
							info.type = 0;
						} else if (_info.data.get(i).list == null) {// 最底部的item
							info.type = 2;
						}
						listDatas.add(info);
					}
				}
			}
		}
		return listDatas;
	}

	/**
	 * Pull-to-refresh reloads from the first page and turns load-more back on.
	 */
	ZrcListView.OnStartListener refreshStartListener = new ZrcListView.OnStartListener() {
		@Override
		public void onStart() {
			initData();
			listView.startLoadMore();
		}
	};

	ZrcListView.OnStartListener startListener  = new ZrcListView.OnStartListener() {
		@Override
		public void onStart() {
			initDataMore();
		}
	};

	/** 设置主页刷新 */
	public void setHomeOnRefreshListener() {
		listView.setOnRefreshStartListener(refreshStartListener, mActivity);
		listView.setOnLoadMoreStartListener(startListener, mActivity);
	}
}
