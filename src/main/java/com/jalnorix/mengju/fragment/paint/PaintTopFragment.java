/*
 * A lazily loaded ranking list of paintings, where the "islike" argument chooses whether
 * getPaintTop is called with "1" or "2". On code 1 the response goes to executeOnLoadDataSuccess;
 * otherwise the empty layout shows either the no-data state or the network-error state.
 */
package com.jalnorix.mengju.fragment.paint;

import android.os.Bundle;

import com.jalnorix.mengju.adapter.PaintTopAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment2;
import com.jalnorix.mengju.connector.response.PaintTopResponse;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.UiUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import com.jalnorix.mengju.widget.EmptyLayout;

public class PaintTopFragment extends BaseListFragment2 {
	private boolean islike;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments; with no bundle, getArguments returns null
		// and this line throws.
		Bundle bundle = getArguments();
		islike = bundle.getBoolean("islike");
	}

	@Override
	protected boolean getIsLazyLoad() {
		return true;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		// The adapter is built from islike, which onCreate has already read.
		return new PaintTopAdapter(islike);
	}

	@Override
	public void requestList(int page) {
		// Page 0 only resets the base page; the request carries no page or cursor, so every call
		// fetches the same list.
		if (page == 0) {
			super.setCurrrentPage();
		}
		if (islike) {
			MainFactory.getInstance().getPaintTop("1", callback);
		} else {
			MainFactory.getInstance().getPaintTop("2", callback);
		}
	}

	Callback<PaintTopResponse> callback = new Callback<PaintTopResponse>() {
		@Override
		public void success(PaintTopResponse paintTopInfo, Response arg1) {
			mListView.setRefreshSuccess("\u52a0\u8f7d\u6210\u529f");
			if (paintTopInfo != null) {
				if (1 == paintTopInfo.code) {
					// The inherited isFirst flag is cleared only on success, so a failed attempt
					// leaves it set.
					isFirst = false;
					executeOnLoadDataSuccess(paintTopInfo.data);
				} else {
					mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
				}
			} else {
				// A successful call with a null body is shown as a network error.
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
			}
		}

		@Override
		public void failure(RetrofitError error) {
			// A failure shows a toast and the network-error state, even if rows are already
			// displayed.
			UiUtils.toast(getActivity(), "\u6570\u636e\u52a0\u8f7d\u51fa\u9519\u4e86\uff01");
			mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
		}
	};

	@Override
	protected int getPaintSize() {
		return 160;
	}
}
