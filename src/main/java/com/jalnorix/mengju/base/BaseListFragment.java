/*
 * Provides the shared paging logic for list screens whose list view, empty layout, adapter and
 * data request come from subclasses. Scrolling the footer into view raises mCurrentPage, sets
 * mState to loading more and calls requestList. Results come back through executeOnLoadDataSuccess
 * or executeOnLoadDataError, which set the adapter's footer state and put mState back to none so
 * the next page can load. Tapping the empty layout reloads page 0 after a short delay through the
 * handler. The title bar can optionally fade with the scroll position.
 */
package com.jalnorix.mengju.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcAbsListView;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.ArrayList;

public abstract class BaseListFragment extends BaseFragment {
    protected int mCurrentPage = 0;
    private int headerHeight;
    private int reload = 500;
    /**
     * Only a message whose what equals reload (500) triggers a reload, and it always asks for page
     * 0.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(reload==msg.what) requestList(0);
        }
    };
    ZrcListView.OnStartListener startListener = new ZrcListView.OnStartListener() {
        @Override
        public void onStart() {
            pullToRefresh();
        }
    };
    public ZrcListView.OnScrollListener mScrollListener = new ZrcListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {
            // There is no footer row to find when the adapter is missing or empty.
            if (getAdapter() == null || getAdapter().getCount() == 0) {
                return;
            }
            // Ignoring scrolls while a request is in flight keeps mCurrentPage from being raised
            // twice for one page.
            if(mState == STATE_LOADMORE || mState == STATE_REFRESH) return;

            boolean scrollEnd = false;
            // Any exception from the position lookup counts as not being at the end, so no request
            // is sent.
            try {
                if (view.getPositionForView(getAdapter().getFooterView()) == view
                        .getLastVisiblePosition())
                    scrollEnd = true;
            } catch (Exception e) {
                scrollEnd = false;
            }

            // adapter state 1: more pages available, 5: previous load failed
            if (mState == STATE_NONE && scrollEnd) {
                if (getAdapter().getState() == BaseListAdapter.STATE_LOAD_MORE
                        || getAdapter().getState() == BaseListAdapter.STATE_NETWORK_ERROR) {
                    // The page is raised before the request. executeOnLoadDataError lowers it
                    // again after a failed load-more, so a retry asks for the same page.
                    mCurrentPage++;
                    mState = STATE_LOADMORE;
                    requestList(mCurrentPage);
                    getAdapter().setFooterViewLoading();
                }
            }

        }
        @Override
        public void onScroll(ZrcAbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Example: header row 200 px tall, scrolled so its top is at -50. Then top = 50 and
            // alpha = 255 * 50 / 200 = 63.75, applied as 63.
            if(getIsTitleTrans()) {
                if(firstVisibleItem==0) {
                    View mView = view.getChildAt(0);
                    if (mView != null) {
                        int top = -mView.getTop();
                        headerHeight = mView.getHeight();
                        if(top <= headerHeight && top >=0) {
                            float alpha = 255.0F * ((float) top / headerHeight);
                            getTitleLayout().getBackground().setAlpha((int)alpha);
                            getTitleLayout().invalidate();
                        }
                    }
                } else if(firstVisibleItem > 0) {
                    // Once the first row has scrolled out of view, the title stays fully opaque.
                    getTitleLayout().getBackground().setAlpha(255);
                } else {
                    getTitleLayout().getBackground().setAlpha(0);
                }
            }
        }
    };

    public abstract ZrcListView getListView();

    public abstract EmptyLayout getEmptyLayout();

    public abstract BaseListAdapter getAdapter();
    public abstract void requestList(int mCurrentPage);
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initListView runs right after super.onCreateView, so getListView and getEmptyLayout must
        // already return views at that point.
        View mView = super.onCreateView(inflater, container, savedInstanceState);
        initListView();
        return mView;
    }
    private void initListView(){
        getListView().setOnScrollListener(mScrollListener);
        getEmptyLayout().setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // error type 2: loading
                getEmptyLayout().setErrorType(EmptyLayout.NETWORK_LOADING);
                handler.sendEmptyMessageDelayed(reload,350);
            }
        });
        // Pull-to-refresh is off by default, and the default pullToRefresh does nothing.
        if(getIsPull()) {
            getListView().setOnRefreshStartListener(startListener,getActivity());
        }
    }
    protected boolean getIsPull(){
        return false;
    }
    protected RelativeLayout getTitleLayout(){
        return null;
    }
    protected boolean getIsTitleTrans(){
        return false;
    }
    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;
    protected void executeOnLoadDataSuccess(ArrayList<?> data){
        // The adapter is attached to the list the first time a result arrives.
        if (getListView().getAdapter() == null) {
            getListView().setAdapter(getAdapter());
        }
        // With null data on page 0, the list is cleared and the else branch below replaces this
        // error state with STATE_NO_MORE.
        if(data==null) {
            getAdapter().setState(BaseListAdapter.STATE_NETWORK_ERROR);
            getAdapter().notifyDataSetChanged();
        }
        if(mCurrentPage == 0) {
            getAdapter().clear();
        }
        if (data != null && data.size() > 0) {
            getAdapter().addData(data);
            // A full page means more may follow. With the default size of 20, 20 rows give
            // LOAD_MORE and 12 rows give NO_MORE.
            if (data.size() >= getPaintSize()) {
                getAdapter().setState(BaseListAdapter.STATE_LOAD_MORE);
            } else {
                getAdapter().setState(BaseListAdapter.STATE_NO_MORE);
            }
            getAdapter().notifyDataSetChanged();
        } else {
            getAdapter().setState(BaseListAdapter.STATE_NO_MORE);
            getAdapter().notifyDataSetChanged();
        }
        // Resetting to none lets the scroll listener request the next page again.
        mState = STATE_NONE;
    }
    protected void setCurrrentPage(){mCurrentPage=0;}
    /**
     * The page size only decides whether another page is expected. A subclass should return the
     * size its requests use.
     */
    protected int getPaintSize(){return 20;}
    protected void pullToRefresh(){}
    /**
     * With no rows, a full-screen error is shown and mState is left unchanged. Otherwise the rows
     * stay and the footer shows the error; because STATE_NETWORK_ERROR also qualifies for loading,
     * scrolling to the end retries.
     */
    protected void executeOnLoadDataError() {
        if (getAdapter().getCount() == 0) {
            getEmptyLayout().setErrorType(EmptyLayout.NETWORK_ERROR);
        } else {
            getEmptyLayout().setErrorType(EmptyLayout.HIDE_LAYOUT);
            getAdapter().setState(BaseListAdapter.STATE_NETWORK_ERROR);
            if (mState == STATE_LOADMORE) {
                mCurrentPage--;
            }
            mState = STATE_NONE;
            getAdapter().notifyDataSetChanged();
        }
    }
}
