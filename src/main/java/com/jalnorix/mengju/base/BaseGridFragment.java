/*
 * Base fragment that pages a HeaderFooterGridView. The scroll listener calls loadMore once the
 * last item is visible while the fragment is idle and the footer shows load-more; loadMore marks
 * the load as running and asks the subclass for the next page. The subclass reports back through
 * executeOnLoadFinish, which replaces the data on the first load or appends it on later pages,
 * advances the page counter and sets the footer to loading, no-more or retry. The same listener
 * can also fade the title bar's background while the first item scrolls away. This class's private
 * mState hides BaseFragment's static one, so paging state belongs to each instance.
 */
package com.jalnorix.mengju.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.widget.HeaderFooterGridView;

import java.util.ArrayList;

public abstract class BaseGridFragment extends BaseFragment {
	protected static final int FOOT_NONE = 3;
	protected static final int STATE_NONE = 0;
	protected static final int STATE_REFRESH = 1;
	protected static final int STATE_LOADMORE = 2;
	/**
	 * Starts as FOOT_NONE, so scrolling loads nothing until a first successful load sets a footer
	 * state.
	 */
	private int footState = FOOT_NONE;
	private int mState = STATE_NONE;
	/**
	 * Count of pages loaded; 0 means nothing is loaded yet, so the next result counts as a
	 * refresh.
	 */
	private int mCurrentPage = 0;
	private View footView;
	private LinearLayout llLoadMore;
	private TextView tvLoadMore;
	private ProgressBar pbLoadMore;
	
	public abstract void requestList(int page);
	public abstract HeaderFooterGridView getGridView();
	public abstract MyBaseAdapter getAdapter();
	
	protected RelativeLayout getTitleLayout(){
		return null;
	};
	
	protected boolean getIsTitleTrans(){
		return false;
	}
	
	protected int getPaintSize(){
		return 20;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initGridView();
		// The footer needs the grid from getGridView, which must be ready by now; setFootState
		// depends on the views found here.
		initFootView();
		return view;
	}
	
	private void initGridView(){
		getGridView().setOnScrollListener(mScrollListener);
	}
	
	public AbsListView.OnScrollListener mScrollListener=new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mState==STATE_NONE) {
				if(null != getAdapter() && footState== FOOT_LOAD_MORE){
					int lastIndex = getGridView().getLastVisiblePosition();
					// The last visible position equal to count - 1 means the grid is scrolled to
					// its end.
					if (lastIndex == getGridView().getCount()-1) {
						loadMore();
					}
				}
				
			}
			
			// getTitleLayout must return a layout with a background whenever getIsTitleTrans
			// returns true.
			if(getIsTitleTrans()){
				 if (firstVisibleItem == 0) {
					 View mView = view.getChildAt(0);
				    if(mView != null){
				        // How far the first child has scrolled above the grid's top edge, in
				        // pixels.
				        int top =- mView.getTop();
						headerHeight = mView.getHeight();
				        if (top<=headerHeight&&top >= 0) {
				            // Example: first child 200 px tall and scrolled up by 50 gives f =
				            // 0.25 and alpha (int)(255 * 0.25) = 63.
				            float f=(float)top / headerHeight;
				            getTitleLayout().getBackground().setAlpha((int)(255*f));
				            getTitleLayout().invalidate();
				        }
				    }
				} else if (firstVisibleItem > 0) {
				    getTitleLayout().getBackground().setAlpha(255);
				} else {
				    getTitleLayout().getBackground().setAlpha(0);
				}
			}
		}
	
	};
	
	private int headerHeight;
	public void executeOnLoadFinish(boolean isSuccess, ArrayList list){
		// Page 0 forces the refresh branch whatever the current state.
		if (mCurrentPage == 0) {
			mState = STATE_REFRESH;// 第一次数据加载
		}
		
		if(mState==STATE_REFRESH){
			// A failed or empty first load changes neither data nor footer, and the page stays 0,
			// so the next result is again treated as a refresh.
			if (isSuccess && null!=list && list.size()>0) {
				
				mCurrentPage = 1;
				getAdapter().setData(list);
				if (getGridView().getAdapter() == null) {
					getGridView().setAdapter(getAdapter());
				}
				
				// With the default page size of 20, a 20-item page keeps the footer in load-more;
				// 12 items switch it to no-more.
				if(list.size()>=getPaintSize()){
					setFootState(FOOT_LOAD_MORE);
				}else{
					setFootState(FOOT_NO_MORE);
				}
				
				getAdapter().notifyDataSetChanged();
				
			}else{
			
				System.out.println("list.size()= 0");
			}
			
			mState = STATE_NONE;
		}else if(mState==STATE_LOADMORE){
			if (isSuccess) {
				if (null == list || list.size() == 0) {
					setFootState(FOOT_NO_MORE);
				}else{
					// Same rule as the first load; the page counter only advances when rows were
					// actually added.
					if (list.size() > 0 && list.size() < getPaintSize()) {
						setFootState(FOOT_NO_MORE);
					}else{
						setFootState(FOOT_LOAD_MORE);
					}
					getAdapter().addData(list);
					mCurrentPage++;
				}
			}else{//加载更多失败
				// The page counter is left unchanged, so a retry asks for the same page again.
				setFootState(FOOT_ERROR);
			}
			mState = STATE_NONE;
		}
	}
	
	public void setState(int state){
		mState = state;
	}
	
	public void loadMore(){
		mState = STATE_LOADMORE;
		// The counter is not changed here; it advances only when executeOnLoadFinish receives a
		// non-empty page.
		requestList(mCurrentPage + 1);
	}
	
	protected static final int FOOT_LOAD_MORE = 0;
	protected static final int FOOT_NO_MORE = 1;
	protected static final int FOOT_ERROR = 2;
	
	protected void initFootView() {
		// Inflated without a parent and added as a grid footer each time onCreateView runs.
		footView = getActivity().getLayoutInflater().inflate(R.layout.list_cell_footer, null);
		getGridView().addFooterView(footView);
		llLoadMore = (LinearLayout) footView.findViewById(R.id.ll_load);
		tvLoadMore = (TextView) footView.findViewById(R.id.text);
		pbLoadMore = (ProgressBar) footView.findViewById(R.id.progressbar);
	}
	
	public void setFootState(int footstate) {
		this.footState = footstate;
		switch (footstate) {
		case FOOT_LOAD_MORE:
			llLoadMore.setVisibility(View.VISIBLE);
			tvLoadMore.setText("加载中...");
			pbLoadMore.setVisibility(View.VISIBLE);
			// The listener swallows every touch, so tapping the footer does nothing while loading
			// or after all data is loaded.
			llLoadMore.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			break;

		case FOOT_NO_MORE:
			llLoadMore.setVisibility(View.VISIBLE);
			tvLoadMore.setText("已全部加载");
			pbLoadMore.setVisibility(View.GONE);
			llLoadMore.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			break;
		case FOOT_ERROR:
			llLoadMore.setVisibility(View.VISIBLE);
			tvLoadMore.setText("加载失败，点击重试");
			pbLoadMore.setVisibility(View.GONE);
			llLoadMore.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On release, starts the load again and puts the footer back into its loading
					// look.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						loadMore();
						setFootState(FOOT_LOAD_MORE);
					}
					return true;
				}
			});
			break;

		// Hides the footer content altogether.
		case FOOT_NONE:
			llLoadMore.setVisibility(View.GONE);
			break;
		}
	}
}
