/*
 * Base DialogFragment that pages a ZrcListView. Scrolling the footer into view while idle, with
 * the adapter in a load-more or network-error state, advances the page, marks a load as running,
 * calls the subclass's requestList and shows the footer spinner. The subclass hands each result to
 * executeOnLoadDataSuccess, which appends rows, picks the footer state by page size and returns to
 * idle. Subclasses supply the adapter and list view, and both must be ready by the time
 * onCreateView runs.
 */
package com.jalnorix.mengju.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorix.mengju.widget.xlistview.ZrcAbsListView;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.ArrayList;

public abstract class BaseDialogListFragment extends DialogFragment {

    public final static int STATE_NONE = 0;
    public final static int STATE_REFRESH = 1;
    public final static int STATE_LOADMORE = 2;
    public final static int STATE_NOMORE = 3;
    public final static int STATE_PRESSNONE = 4;// 点击加载更多

    /**
     * Static, so every instance of this class and its subclasses shares it; a load running in one
     * fragment blocks scroll paging in all of them until it returns to STATE_NONE.
     */
    public static int mState = STATE_NONE;
    protected int mCurrentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Hooks the scroll listener each time the view is created; getListView must return a
        // non-null list at this point.
        initListView();
        return view;
    }

    private void initListView() {
        getListView().setOnScrollListener(mScrollListener);
    }

    public abstract void requestList(int currentpage);

    public ZrcListView.OnScrollListener mScrollListener = new ZrcListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {
            // Nothing to page while the adapter is missing or has no rows.
            if (null == getAdapter() || 0 == getAdapter().getCount()) {
                return;
            }
            // Ignores scrolling while a request is in flight, so only one page is asked for at a
            // time.
            if (mState == STATE_LOADMORE || mState == STATE_REFRESH) {
                return;
            }
            boolean scrollEnd = false;
            // Any exception from the position lookup leaves scrollEnd false, so that scroll event
            // starts no load.
            try {
                // The footer's position matching the last visible position means the footer is on
                // screen, i.e. the list is scrolled to its end.
                if (view.getPositionForView(getAdapter().getFooterView()) == view.getLastVisiblePosition()) {
                    scrollEnd = true;
                }
            }
            catch (Exception e) {}

            if (mState == STATE_NONE && scrollEnd) {
                // adapter states 1 and 5 allow loading the next page
                if (getAdapter().getState() == BaseListAdapter.STATE_LOAD_MORE || getAdapter().getState() == BaseListAdapter.STATE_NETWORK_ERROR) {
                    // The page is advanced before the request, so from page 0 the call is
                    // requestList(1).
                    mCurrentPage++;
                    mState = STATE_LOADMORE;
                    requestList(mCurrentPage);
                    getAdapter().setFooterViewLoading();
                }
            }
        }

        @Override
        public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Null is treated as an empty list. Empty data adds no rows; on a later page it ends the
     * paging, so the footer stops showing loading.
     */
    protected void executeOnLoadDataSuccess(ArrayList data) {
        if (data == null)
            data = new ArrayList();
        // A result arriving while the page is still 0 is treated as the first load.
        if (mCurrentPage == 0) {
            mState = STATE_REFRESH;
        }
        if (data != null && data.size() > 0) {
            mCurrentPage = 1;
            getAdapter().addData(data);
            if (getListView().getAdapter() == null) {
                getListView().setAdapter(getAdapter());
            }
            // With the default page size of 10, a 10-row result keeps the footer in load-more; a
            // 7-row result switches it to no-more.
            if (data.size() >= getPaintSize()) {
                getAdapter().setState(BaseListAdapter.STATE_LOAD_MORE);
            }
            else {
                getAdapter().setState(BaseListAdapter.STATE_NO_MORE);
            }

            getAdapter().notifyDataSetChanged();
        } else if (mCurrentPage > 0) {
            getAdapter().setState(BaseListAdapter.STATE_NO_MORE);
            getAdapter().notifyDataSetChanged();
        }
        // Always returns to idle, which lets the scroll listener start the next page.
        mState = STATE_NONE;
    }

    /**
     * Expected rows per page; subclasses override it to match their request size.
     */
    protected int getPaintSize() {
        return 10;
    }

    public abstract BaseListAdapter getAdapter();

    public abstract ZrcListView getListView();

}
