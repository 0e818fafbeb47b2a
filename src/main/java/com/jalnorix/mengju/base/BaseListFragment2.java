/*
 * Builds a self-contained paged list screen: it inflates its own layout, finds the list and empty
 * layout by id, gets an adapter once from getListAdapter, and requests page 0 when the view is
 * created, or through lazyLoad when that is enabled. Scrolling to the footer requests the next
 * page, as in BaseListFragment. The numeric mState values 0, 1 and 2 here play the roles of none,
 * refresh and load-more. Pull-to-refresh is on by default and reloads page 0. Results come back
 * through executeOnLoadDataSuccess or executeOnLoadDataError.
 */
package com.jalnorix.mengju.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcAbsListView;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.ArrayList;

public abstract class BaseListFragment2 extends BaseFragment {

    protected ZrcListView mListView;
    protected BaseListAdapter mAdapter;
    protected int mCurrentPage = 0;
    protected EmptyLayout mEmptyLayout;
    private int headerHeight;
    private int reload = 500;
    /**
     * Set in onViewCreated. lazyLoad refuses to request anything until it is true.
     */
    protected boolean isPrepared;
    protected boolean isFirst = true;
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

    @Override
    protected void lazyLoad() {
        // All three flags must hold, so a lazy load fires only after the view exists and while the
        // fragment is visible.
        if(isPrepared && isVisible && isFirst) {
            requestList(0);
        }
    }

    public abstract BaseListAdapter getListAdapter();
    public abstract void requestList(int mCurrentPage);
    protected int getLayoutId() {
        return R.layout.fragment_base_list;
    }
    /**
     * With the default of false, onViewCreated requests page 0 right away.
     */
    protected boolean getIsLazyLoad(){return false;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain base_list as a ZrcListView and error_layout as an EmptyLayout,
        // or the casts and later calls fail.
        View view = inflater.inflate(getLayoutId(), container, false);
        mListView = (ZrcListView) view.findViewById(R.id.base_list);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is set before lazyLoad runs, so an already visible fragment can load at once.
        isPrepared = true;
        initListView(view);
        if(getIsLazyLoad()){
            lazyLoad();
        }else{
            requestList(0);
        }
    }

    protected void initListView(View view){
        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
        // error type 2: loading
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);

        mListView.setOnScrollListener(mScrollListener);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                handler.sendEmptyMessageDelayed(reload, 350);
            }
        });
        if(getIsPull()) {
            mListView.setOnRefreshStartListener(startListener, getActivity());
        }

        // The adapter outlives the view. It is created only once and attached to each newly
        // created list view.
        if(mAdapter == null) {
            mAdapter = getListAdapter();
        }
        mListView.setAdapter(mAdapter);
    }

    protected boolean getIsPull(){
        return true;
    }
    protected RelativeLayout getTitleLayout(){
        return null;
    }
    protected boolean getIsTitleTrans(){
        return false;
    }

    protected void executeOnLoadDataSuccess(ArrayList<?> data){
        // A null result is treated as an empty page, so it follows the same path as zero rows.
        if(data==null) data = new ArrayList();
        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
		if(mAdapter == null) {
			mAdapter = getListAdapter();
			mListView.setAdapter(mAdapter);
		}
        Logger.d("mCurrentPage="+mCurrentPage);
        // Page 0 replaces the old rows instead of appending to them.
        if(mCurrentPage == 0){
            mAdapter.clear();
        }
        Logger.d("mCurrentPage=" + mCurrentPage);
        if(mCurrentPage == 0) {
            mAdapter.clear();
        }
        // adapter state 0: empty, 1: more pages available, 2: no more pages
        int state = 0;
        // Example, counted after any clear: 0 rows and nothing shown gives 0, 12 rows gives 2, and
        // 20 rows with the default page size gives 1. A later page with 0 rows gives 2 because
        // rows already exist.
        if (mAdapter.getCount() + data.size() == 0) {
            state = 0;
        } else if (data.size() == 0 || data.size() < getPaintSize()) {
            state = 2;
        } else if (data.size() >= getPaintSize()){
            state = 1;
        }
        // The state is set before the rows are added.
        mAdapter.setState(state);
        mAdapter.addData(data);
        if(mAdapter.getCount() ==1) {
            mAdapter.setState(BaseListAdapter.STATE_EMPTY_ITEM);
            mAdapter.notifyDataSetChanged();
        }

        // Putting mState back to 0 lets scrolling trigger the next page.
        mState = 0;
    }
    protected void setCurrrentPage(){mCurrentPage=0;}
    protected int getPaintSize() {
        return 20;
    }

    /**
     * Only the argument is 0 here; mCurrentPage keeps its value. Success therefore clears old rows
     * only if mCurrentPage has been reset, for example through setCurrrentPage.
     */
    protected void pullToRefresh(){
        requestList(0);
        mListView.startLoadMore();
    }

    protected void executeOnLoadDataError() {
        // An error can arrive before any success, so the adapter is created and attached here too.
        if(mAdapter == null) {
			mAdapter = getListAdapter();
			mListView.setAdapter(mAdapter);
		}
        if (mAdapter.getCount() == 0) {
            mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        } else {
            if(mCurrentPage == 0){ //下拉刷新失败则显示原数据
                // This return also leaves mState and the footer state as they were.
                return;
            }

            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            mAdapter.setState(BaseListAdapter.STATE_NETWORK_ERROR);
            // Lowering the page makes the next scroll to the end request the same page again,
            // because STATE_NETWORK_ERROR qualifies for loading.
            mCurrentPage--;
            mState = 0;
            mAdapter.notifyDataSetChanged();
        }
    }
    public ZrcListView.OnScrollListener mScrollListener = new ZrcListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {
            if (mAdapter == null || mAdapter.getCount() == 0) {
                Logger.d("mAdapter == null || mAdapter.getCount() == 0");
                return;
            }
            // mState 2: loading more, 1: refreshing
            if(mState == 2 || mState == 1) {
                Logger.d("mState == STATE_LOADMORE || mState == STATE_REFRESH");
                return;
            }
            
            boolean scrollEnd = false;
            try {
                if (view.getPositionForView(mAdapter.getFooterView()) == view
                        .getLastVisiblePosition())
                    scrollEnd = true;
            } catch (Exception e) {
                scrollEnd = false;
            }

            // Only state 0 may start a request. A success or error callback must put mState back
            // to 0 before the next page can load.
            if (mState == 0 && scrollEnd) {
                Logger.d("mState"+mAdapter.getState());
                if (mAdapter.getState() == BaseListAdapter.STATE_LOAD_MORE
                        || mAdapter.getState() == BaseListAdapter.STATE_NETWORK_ERROR) {
                    mCurrentPage++;
                    mState = 2;
                    requestList(mCurrentPage);
                    mAdapter.setFooterViewLoading();
                }
            }

        }
        @Override
        public void onScroll(ZrcAbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Example: header 300 px tall with its top at -150 gives alpha 255 * 150 / 300 =
            // 127.5, applied as 127.
            if(getIsTitleTrans()) {
                if(firstVisibleItem==0) {
                    View mView = view.getChildAt(0);
                    if (mView != null) {
                        int top = -mView.getTop();
                        headerHeight = mView.getHeight();
                        if(top <= headerHeight && top >=0) {
                            Logger.d("top <= headerHeight && top >= 0");
                            float alpha = 255.0F * ((float) top / headerHeight);
                            // The fade is applied only while getErrorState() returns 4; otherwise
                            // the title alpha is left as it was.
                            if(mEmptyLayout.getErrorState()==4) {
                                getTitleLayout().getBackground().setAlpha((int) alpha);
                                getTitleLayout().invalidate();
                            }
                        }
                    }
                } else if(firstVisibleItem > 0) {
                    Logger.d("firstVisibleItem > 0,setAlpha(255)");
                    getTitleLayout().getBackground().setAlpha(255);
                } else {
                    Logger.d("setAlpha(0)");
                    getTitleLayout().getBackground().setAlpha(0);
                }
            }
        }
    };

}
