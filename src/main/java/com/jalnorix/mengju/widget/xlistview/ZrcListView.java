/*
 * Draws a pull-to-refresh header inside the list's top padding. A drag down from the top grows
 * that padding by half the finger travel. onTouchEvent, setPullHeight and dispatchDraw share
 * mPullHeight, mPulling and mRefreshing to move between the pulling, refreshing and collapsed
 * states. Load-more is triggered from onItemsScrolled and guarded by mLoadMoreOn and mLoadingMore,
 * so the listener is called once per setLoadMoreSuccess.
 */
package com.jalnorix.mengju.widget.xlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * 下拉刷新 / 加载更多列表。
 * 下拉刷新：列表在顶部时往下拉，超过 mRefreshHeight 松手即回调 setOnRefreshStartListener 的监听，
 * 直到 setRefreshSuccess 收起。
 * 加载更多：startLoadMore() 打开（stopLoadMore() 关闭）后，最后一项一露出（滚动或重新布局时）就回调
 * setOnLoadMoreStartListener 的监听，setLoadMoreSuccess() 之前不会再次回调。
 * 条目点击的 position 与 ListView 相同（包含 header）。
 */
public class ZrcListView extends ZrcAbsListView {

	public interface OnStartListener {
		void onStart();
	}

	public interface OnItemClickListener {
		void onItemClick(ZrcListView parent, View view, int position, long id);
	}

	private OnStartListener mRefreshListener;
	private OnStartListener mLoadMoreListener;
	private boolean mLoadMoreOn;
	private boolean mLoadingMore;

	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;
	private int mPullHeight;
	/**
	 * The padding from layout or attributes at construction. The pull height is always added to
	 * this value, never to the current padding.
	 */
	private int mBasePaddingTop;
	private int mRefreshHeight;
	private int mTouchSlop;
	private String mHeaderText;
	private Paint mPaint;

	/**
	 * Collapses the header after a success message. Pending runs are removed when a new pull
	 * starts or another success arrives, so an old timer cannot collapse a newer header.
	 */
	private final Runnable mHideHeader = new Runnable() {
		@Override
		public void run() {
			setPullHeight(0);
		}
	};

	public ZrcListView(Context context) {
		this(context, null);
	}

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mBasePaddingTop = getPaddingTop();
		mRefreshHeight = (int) (50 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(0xff999999);
		mPaint.setTextSize(14 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnRefreshStartListener(OnStartListener listener, Context context) {
		mRefreshListener = listener;
	}

	public void setOnLoadMoreStartListener(OnStartListener listener, Context context) {
		mLoadMoreListener = listener;
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(ZrcListView.this, view, position, id);
			}
		});
	}

	/** 刷新结束，收起顶部提示。 */
	public void setRefreshSuccess() {
		setRefreshSuccess(null);
	}

	/** 刷新结束：msg 不为空时先在顶部显示片刻再收起。 */
	public void setRefreshSuccess(String msg) {
		// Only a refresh started by a pull ends here, so extra or early calls do nothing.
		if (!mRefreshing) {
			return;
		}
		mRefreshing = false;
		removeCallbacks(mHideHeader);
		if (msg == null) {
			setPullHeight(0);
		} else {
			mHeaderText = msg;
			invalidate();
			postDelayed(mHideHeader, 800);
		}
	}

	/** 打开加载更多。 */
	public void startLoadMore() {
		mLoadMoreOn = true;
	}

	/** 关闭加载更多（没有更多数据了）。 */
	public void stopLoadMore() {
		mLoadMoreOn = false;
		mLoadingMore = false;
	}

	/** 本次加载更多结束，下次最后一项露出时可以再加载。 */
	public void setLoadMoreSuccess() {
		mLoadingMore = false;
	}

	@Override
	protected void onItemsScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 没有数据行（只有 header/footer）时不加载更多
		if (!mLoadMoreOn || mLoadingMore || mLoadMoreListener == null
				|| totalItemCount <= getHeaderViewsCount() + getFooterViewsCount()
				|| firstVisibleItem + visibleItemCount < totalItemCount) {
			return;
		}
		// Example: 20 rows with rows 15 to 19 in view gives 15 + 5 = 20, which is not below 20, so
		// loading starts. A list holding one header and nothing else has a total of 1 and is
		// skipped. The flag is set before posting, so further onScroll calls in the same pass do
		// nothing.
		mLoadingMore = true;
		// 可能正处在布局过程中，回调放到下一轮消息里
		post(new Runnable() {
			@Override
			public void run() {
				// stopLoadMore may have run before this runnable. In that case the flag is cleared
				// instead of calling the listener.
				if (mLoadMoreOn && mLoadMoreListener != null) {
					mLoadMoreListener.onStart();
				} else {
					mLoadingMore = false;
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Recorded here for every gesture, ahead of any intercept or child handling, so each
			// drag is measured from its own down point and starts unpulled.
			mDownY = ev.getY();
			mPulling = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, or without a refresh listener, touches behave as in a plain ListView.
		if (mRefreshListener == null || mRefreshing) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - mDownY;
			if (!mPulling && dy > mTouchSlop && isAtTop()) {
				mPulling = true;
				removeCallbacks(mHideHeader);
				// 交给下拉处理，取消 ListView 自己的点击/滚动
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mPulling) {
				// Half the finger travel: a 200 px drag gives 100, which reaches mRefreshHeight at
				// density 2 (50 * 2). Dragging back above the down point clamps to 0.
				setPullHeight((int) Math.max(0, dy / 2));
				return true;
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mPulling) {
			mPulling = false;
			// A lift at or past mRefreshHeight holds the header at exactly that height and calls
			// the listener. A cancel or a shorter pull collapses it. Returning true keeps the lift
			// from reaching ListView.
			if (action == MotionEvent.ACTION_UP && mPullHeight >= mRefreshHeight) {
				mRefreshing = true;
				setPullHeight(mRefreshHeight);
				mRefreshListener.onStart();
			} else {
				setPullHeight(0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		// An empty list counts as being at the top. Otherwise the first row must be showing, with
		// its top not above the padding.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void setPullHeight(int height) {
		mPullHeight = height;
		// When neither refreshing nor pulling, the previous text stays, such as a success message
		// while the header collapses.
		if (mRefreshing) {
			mHeaderText = "正在刷新…";
		} else if (mPulling) {
			mHeaderText = height >= mRefreshHeight ? "松开刷新" : "下拉刷新";
		}
		// Growing the top padding pushes the rows down and makes the room that dispatchDraw fills
		// with the header text.
		setPadding(getPaddingLeft(), mBasePaddingTop + height, getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPullHeight > 0 && mHeaderText != null) {
			// Centres the text in the pulled area. Ascent is negative, so for height 100 from base
			// 0 with ascent -26 and descent 7, the baseline is 50 + 9.5 = 59.5.
			float y = mBasePaddingTop + mPullHeight / 2f - (mPaint.ascent() + mPaint.descent()) / 2;
			canvas.drawText(mHeaderText, getWidth() / 2f, y, mPaint);
		}
	}
}
