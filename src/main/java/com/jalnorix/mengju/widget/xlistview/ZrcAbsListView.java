/*
 * Relays the platform's scroll callbacks to a single listener of its own interface, passing itself
 * as the view. After each onScroll it calls the onItemsScrolled hook that subclasses override.
 */
package com.jalnorix.mengju.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ZrcListView 的基类：一个普通 ListView，滚动回调里传的是 ZrcAbsListView 本身。
 */
public class ZrcAbsListView extends ListView {

	public interface OnScrollListener {
		void onScrollStateChanged(ZrcAbsListView view, int scrollState);

		void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private OnScrollListener mOnScrollListener;

	public ZrcAbsListView(Context context) {
		this(context, null);
	}

	public ZrcAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The relay is installed once here. The custom setOnScrollListener below only swaps the
		// target, so subclasses keep receiving onItemsScrolled. Calling the inherited platform
		// overload instead would replace the relay.
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(ZrcAbsListView.this, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(ZrcAbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				onItemsScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	/** 每次滚动或重新布局（ListView 布局后也会回调 onScroll）时调用。 */
	protected void onItemsScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
