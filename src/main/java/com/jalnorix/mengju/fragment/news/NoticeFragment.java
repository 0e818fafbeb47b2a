/*
 * A notice list tab that shows one of two notice kinds, chosen by the islike_list argument that
 * MoreNewsFragment supplies. It loads lazily and pages by the id of the last notice received, with
 * page 0 resetting that id. Cached and fresh results both go through one shared callback.
 */
package com.jalnorix.mengju.fragment.news;

import android.os.Bundle;
import android.view.View;

import com.jalnorix.mengju.adapter.NoticeAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment2;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.NoticeResponse;
import com.jalnorix.mengju.widget.EmptyLayout;

/**
 * 消息
 */
public class NoticeFragment extends BaseListFragment2 {

	/**
	 * An empty string requests the newest notices; otherwise it holds the id of the last notice
	 * received.
	 */
	private String lastId = "";
	private boolean islike;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must be non-null; MoreNewsFragment always supplies a bundle built by
		// getBundle.
		islike = getArguments().getBoolean("islike_list");
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	protected boolean getIsLazyLoad() {
		return true;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return new NoticeAdapter();
	}

	@Override
	public void requestList(final int page) {
		// Page 0 restarts paging from the newest notices.
		if (page == 0) {
			lastId = "";
			super.setCurrrentPage();
		}
		// True requests like notices; false requests comment notices, and both use the same
		// callback and cursor.
		if (islike) {
			HttpClient.getInstance().getNotice_Like(lastId,callBack);
		} else {
			HttpClient.getInstance().getNotice_Comment(lastId,callBack);
		}


	}
	CacheCallback<NoticeResponse> callBack = new CacheCallback<NoticeResponse>() {
		@Override
		public void result(NoticeResponse response, boolean isCacheData) {
			mListView.setRefreshSuccess("加载成功");
			if (response != null && 1 == response.code && response.data != null) {
				mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
				// Any valid response clears isFirst, even an empty one.
				isFirst = false;
				// The cursor moves only when more than one notice arrives.
				if (response.data.size() > 1) {
					lastId = response.data.get(response.data.size() - 1).id;
				}
				executeOnLoadDataSuccess(response.data);
			} else{
				executeOnLoadDataError();
			}
		}
	};
}
