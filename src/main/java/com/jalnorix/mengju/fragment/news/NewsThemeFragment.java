/*
 * A grid tab showing items from MainFactory.getMoreNewsInfo for a fixed category, paged with a
 * lastId/lastTime cursor. Loading is lazy: lazyLoad asks for data only once the views exist, the
 * tab is visible and no batch with more than one item has arrived yet. Any failure, or a result
 * that leaves the adapter empty, switches EmptyLayout to its no-data state.
 */
package com.jalnorix.mengju.fragment.news;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.adapter.NewsThemeAdapter;
import com.jalnorix.mengju.base.BaseGridFragment;
import com.jalnorix.mengju.base.MyBaseAdapter;
import com.jalnorix.mengju.connector.response.ComicNewsResponse;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.HeaderFooterGridView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 精彩专题
 */
public class NewsThemeFragment extends BaseGridFragment {
	/**
	 * Set only after the views are bound, so lazyLoad never requests data before mGridView and
	 * mEmptyLayout exist.
	 */
	private boolean isPrepared;
	private Context mContext;
	private NewsThemeAdapter mAdapter;
	private HeaderFooterGridView mGridView;
	private EmptyLayout mEmptyLayout;

	private long lastTime = 0;
	private int lastId = 0;
	/**
	 * Cleared once a response holds more than one item, after which lazyLoad stops requesting data
	 * on later visibility changes.
	 */
	private boolean isFirst = true;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fragment_mypainter, container, false);
		initView(view);
		mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
		// Runs after initView, so getGridView and getAdapter already return the bound views and
		// adapter.
		super.onCreateView(inflater, container, savedInstanceState);
		isPrepared = true;
		lazyLoad();
		return view;
	}

	@Override
	protected void lazyLoad() {
		// All three conditions must hold: views ready, tab visible, and no earlier batch with more
		// than one item.
		if (!isPrepared || !isVisible || !isFirst) {
			return;
		}
		requestList(0);
	}

	private void initView(View view) {
		mGridView = (HeaderFooterGridView) view.findViewById(R.id.list);
		mEmptyLayout = (EmptyLayout) $(view, R.id.error_layout);
		mAdapter = new NewsThemeAdapter();
	}

	@Override
	public MyBaseAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public HeaderFooterGridView getGridView() {
		return mGridView;
	}

	@Override
	public void requestList(int page) {
		// The page argument is not read and the cursor is never reset here, so each call continues
		// from the last item received.
		MainFactory.getInstance().getMoreNewsInfo("" + lastId, "" + lastTime, "ACG精品文章", new Callback<ComicNewsResponse>() {
			@Override
			public void success(ComicNewsResponse comicNewsResponse, Response response) {
				if (comicNewsResponse != null && 1 == comicNewsResponse.code) {
					mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
					if (comicNewsResponse.data.size() > 1) {
						isFirst = false;
						lastId = comicNewsResponse.data.get(comicNewsResponse.data.size() - 1).id;
						lastTime = comicNewsResponse.data.get(comicNewsResponse.data.size() - 1).postTime;
					}
					executeOnLoadFinish(true, comicNewsResponse.data);
					// A successful but empty result switches to the no-data state.
					if (mAdapter.getCount() == 0) {
						mEmptyLayout.setErrorType(EmptyLayout.NODATA);
					}
				} else {
					if (mAdapter.getCount() == 0) {
						mEmptyLayout.setErrorType(EmptyLayout.NODATA);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// On failure, existing items stay visible; the no-data state appears only when the
				// grid is empty.
				if (mAdapter.getCount() == 0) {
					mEmptyLayout.setErrorType(EmptyLayout.NODATA);
				}
			}
		});
	}
}
