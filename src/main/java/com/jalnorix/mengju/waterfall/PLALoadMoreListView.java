package com.jalnorix.mengju.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滚到底自动加载更多的列表（单列）。最后一项露出时回调 OnLoadMoreListener，
 * onLoadMoreComplete() 之前不会再次回调；setCanLoadMore(false) 后不再加载。
 */
public class PLALoadMoreListView extends ListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mCanLoadMore = true;
	private boolean mLoadingMore;

	public PLALoadMoreListView(Context context) {
		this(context, null);
	}

	public PLALoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 只有 header 没有数据时不算“更多”
				if (mOnLoadMoreListener == null || !mCanLoadMore || mLoadingMore
						|| totalItemCount <= getHeaderViewsCount() + getFooterViewsCount()
						|| firstVisibleItem + visibleItemCount < totalItemCount) {
					return;
				}
				mLoadingMore = true;
				// 可能正处在布局过程中，回调放到下一轮消息里
				post(new Runnable() {
					@Override
					public void run() {
						if (mCanLoadMore && mOnLoadMoreListener != null) {
							mOnLoadMoreListener.onLoadMore();
						} else {
							mLoadingMore = false;
						}
					}
				});
			}
		});
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
	}

	public void onLoadMoreComplete() {
		mLoadingMore = false;
	}
}
