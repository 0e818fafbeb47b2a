/*
 * Shows a pull-to-refresh list of activities inside UserInfoActivity, paged by a cursor rather
 * than a page number. requestList(0) resets the cursor. Each successful response moves the cursor
 * to the id of its last item, and the next request sends that id. An empty adapter switches the
 * empty layout to its no-data state.
 */
package com.jalnorix.mengju.fragment;

import android.app.Activity;

import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.EventAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment2;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.entity.ActivelInfo;
import com.jalnorix.mengju.widget.EmptyLayout;

public class EventFragment extends BaseListFragment2{

    private UserInfoActivity mAcrivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAcrivity = (UserInfoActivity) activity;
        mAcrivity.setFragmentTitle("活动");
    }

    @Override
    protected boolean getIsPull() {
        return true;
    }

    @Override
    protected void pullToRefresh() {
        // A refresh reloads from the start, then re-enables load-more on the list so later pages
        // can be fetched again.
        this.requestList(0);
        mListView.startLoadMore();
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return new EventAdapter();
    }

    /**
     * Holds the id of the last item received. For example, if a page returns ids 9, 7 and 4,
     * lastId becomes 4, and the next getActivityImage call sends 4.
     */
    private int lastId = 0;

    @Override
    public void requestList(int page) {
        // Only page 0 resets the cursor and the base class's page state. Every other page value
        // just continues from lastId.
        if (page == 0) {
            lastId = 0;
            super.setCurrrentPage();
        }
        HttpClient.getInstance().getActivityImage(lastId, new CacheCallback<ActivelInfo>() {
            @Override
            public void result(ActivelInfo response, boolean isCacheData) {
                // The refresh indicator is finished on every result, including failures and cached
                // data; isCacheData is not checked.
                mListView.setRefreshSuccess("加载成功");
                if (response != null && 1 == response.code) {
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    // If a page comes back empty, lastId keeps its old value.
                    if (response.data.size() > 0) {
                        lastId = response.data.get(response.data.size() - 1).id;
                    }
                    executeOnLoadDataSuccess(response.data);
                    if (mAdapter.getCount() == 0) {
                        mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                    }
                } else {
                    // On failure the already loaded items stay visible; the no-data state appears
                    // only when nothing has been loaded yet.
                    if (mAdapter.getCount() == 0) {
                        mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                    }
                }
            }
        });
    }
}
