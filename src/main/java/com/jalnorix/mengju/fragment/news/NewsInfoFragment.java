/*
 * A list tab on BaseListFragment2 that pages through MainFactory.getMoreNewsInfo for one fixed
 * category. It sends the id and post time of the last item received as a string cursor, and page 0
 * resets that cursor. Results and failures go to the base class's success and error handlers.
 */
package com.jalnorix.mengju.fragment.news;

import com.jalnorix.mengju.adapter.NewsInfoAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment2;
import com.jalnorix.mengju.connector.response.ComicNewsResponse;
import com.jalnorix.mengju.retrofit.MainFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import com.jalnorix.mengju.widget.EmptyLayout;

/**
 * 新闻资讯
 */
public class NewsInfoFragment extends BaseListFragment2 {
	/**
	 * Both cursor values come from the last item of the previous response; 0 for both asks for the
	 * newest items.
	 */
	private long lastTime = 0;
	private int lastId = 0;

	@Override
	public BaseListAdapter getListAdapter() {
		return new NewsInfoAdapter();
	}

	@Override
	public void requestList(int page) {
		if (page == 0) {
			lastId = 0;
			lastTime = 0;
			super.setCurrrentPage();
		}
		MainFactory.getInstance().getMoreNewsInfo("" + lastId, "" + lastTime, "动漫资讯", new Callback<ComicNewsResponse>() {
			@Override
			public void success(ComicNewsResponse comicNewsResponse, Response response) {
				mListView.setRefreshSuccess("加载成功");
				if (comicNewsResponse != null && 1 == comicNewsResponse.code) {
					mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
					// The cursor moves only when more than one item arrives.
					if (comicNewsResponse.data.size() > 1) {
						isFirst = false;
						lastId = comicNewsResponse.data.get(comicNewsResponse.data.size() - 1).id;
						lastTime = comicNewsResponse.data.get(comicNewsResponse.data.size() - 1).postTime;
					}
					executeOnLoadDataSuccess(comicNewsResponse.data);
				} else {
					// A null response or a code other than 1 is handled the same way as a network
					// failure.
					executeOnLoadDataError();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				executeOnLoadDataError();
			}
		});
	}

}
