/*
 * Maps a single-method listener onto ZrcListView's load-more hooks. setOnLoadMoreListener wraps
 * the listener in an OnStartListener, setCanLoadMore switches between startLoadMore and
 * stopLoadMore, and onLoadMoreComplete forwards to setLoadMoreSuccess.
 */
package com.jalnorix.mengju.waterfall;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnorix.mengju.widget.xlistview.ZrcListView;

/**
 * 滚到底自动加载更多的列表（单列），加载更多用 ZrcListView 的：最后一项露出时回调 OnLoadMoreListener，
 * onLoadMoreComplete() 之前不会再次回调；setCanLoadMore(false) 后不再加载。
 */
public class PLALoadMoreListView extends ZrcListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public PLALoadMoreListView(Context context) {
		this(context, null);
	}

	public PLALoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// startLoadMore runs at construction, so a new list is in the same state as after
		// setCanLoadMore(true).
		startLoadMore();
	}

	public void setOnLoadMoreListener(final OnLoadMoreListener listener) {
		setOnLoadMoreStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				listener.onLoadMore();
			}
		}, getContext());
	}

	public void setCanLoadMore(boolean canLoadMore) {
		if (canLoadMore) {
			startLoadMore();
		} else {
			stopLoadMore();
		}
	}

	public void onLoadMoreComplete() {
		setLoadMoreSuccess();
	}
}
