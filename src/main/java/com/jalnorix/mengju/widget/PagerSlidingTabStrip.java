/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and keeps the row in
 * step with a ViewPager. Page scroll callbacks store the current position and fraction.
 * scrollToTab uses them to keep the tab near the centre, and onDraw uses them to slide the
 * indicator bar between two tabs. Page selection recolours the titles, and a tab click sets the
 * pager's current item.
 */
package com.jalnorix.mengju.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：标签文字取自 adapter 的 getPageTitle，点击标签切换页面，选中标签下方画指示条。
 * 标签少时平分宽度，多时可横向滚动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int COLOR_SELECTED = 0xffe0607e;
	private static final int COLOR_NORMAL = 0xff666666;

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private int mCurrentPosition;
	private float mCurrentOffset;
	private Paint mIndicatorPaint = new Paint();
	private int mIndicatorHeight;
	private int mTabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filling the viewport stretches the container to the strip's width, so the weight of 1 on
		// each tab shares out spare width when all tabs fit.
		setFillViewport(true);
		// Keeps onDraw enabled, since the indicator bar is painted there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = getResources().getDisplayMetrics().density;
		mIndicatorHeight = (int) (3 * density);
		mTabPadding = (int) (16 * density);
		mIndicatorPaint.setColor(COLOR_SELECTED);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				scrollToTab(position, positionOffset);
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateTabColors(position);
			}
		});
		// Old tabs are removed, so a repeated call rebuilds the row for the pager's adapter. A
		// pager without an adapter leaves the row empty.
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Each click listener keeps its own copy of the index, because the loop variable
			// cannot be captured.
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(15);
			tab.setSingleLine();
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// WRAP_CONTENT with weight 1 lets each tab keep its text width and take an equal share
			// of any space left over.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
		}
		// Starts from the pager's current page with no offset, so the colours and the bar match
		// before any scroll callback arrives.
		mCurrentPosition = pager.getCurrentItem();
		mCurrentOffset = 0;
		updateTabColors(mCurrentPosition);
		invalidate();
	}

	private void updateTabColors(int selected) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	private void scrollToTab(int position, float offset) {
		View tab = mTabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		// Example: a tab at left 300 with width 100 and offset 0.5 gives x = 350. In a 400 px wide
		// strip, the scroll goes to 350 - 150 = 200, and HorizontalScrollView clamps values
		// outside its range.
		int x = tab.getLeft() + (int) (offset * tab.getWidth());
		// 让当前标签尽量居中
		scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		// Tab bounds are in the container's coordinates, which match the scrolled canvas, so the
		// bar moves with the tabs. Example: tab 0..100, next tab 100..250 and offset 0.4 give left
		// 40 and right 160. On the last tab there is no next tab, so the bar stays on it.
		View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
		if (mCurrentOffset > 0 && next != null) {
			left += (next.getLeft() - left) * mCurrentOffset;
			right += (next.getRight() - right) * mCurrentOffset;
		}
		int bottom = getHeight();
		canvas.drawRect(left, bottom - mIndicatorHeight, right, bottom, mIndicatorPaint);
	}
}
