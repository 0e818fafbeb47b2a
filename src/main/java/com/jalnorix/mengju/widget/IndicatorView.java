/*
 * Draws a row of dots using one shared Drawable. The dot at mSelection is drawn in the selected
 * state and every other dot in the empty state. onMeasure sizes the view to fit the row plus
 * padding, and onDraw steps left to right by the same width plus interval. Setters that change the
 * size request a layout, while setSelection only redraws.
 */
package com.jalnorix.mengju.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 轮播图下方的圆点指示器：mCount 个点排成一行，点间距 setInterval，
 * 选中的点用 drawable 的 selected 状态画（drawable 一般是 selector）。
 */
public class IndicatorView extends View {

	private static final int[] STATE_SELECTED = { android.R.attr.state_selected };
	/**
	 * The empty state set clears the selected state. Without it, the shared drawable would keep
	 * that state for every dot drawn after the selected one.
	 */
	private static final int[] STATE_NORMAL = {};

	private Drawable mDrawable;
	private int mInterval;
	private int mSelection;
	private int mCount;

	public IndicatorView(Context context) {
		super(context);
	}

	public void setIndicatorDrawable(Drawable drawable) {
		mDrawable = drawable;
		requestLayout();
		invalidate();
	}

	public void setInterval(int interval) {
		mInterval = interval;
		requestLayout();
		invalidate();
	}

	public void setSelection(int selection) {
		mSelection = selection;
		invalidate();
	}

	public void setCount(int count) {
		mCount = count;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		int height = getPaddingTop() + getPaddingBottom();
		if (mDrawable != null && mCount > 0) {
			// Example: 3 dots 10 px wide with an interval of 6 give 3*10 + 2*6 = 42 px. With no
			// dots or no drawable, only the padding remains.
			width += mCount * mDrawable.getIntrinsicWidth() + (mCount - 1) * mInterval;
			height += mDrawable.getIntrinsicHeight();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable == null) {
			return;
		}
		int w = mDrawable.getIntrinsicWidth();
		int h = mDrawable.getIntrinsicHeight();
		int left = getPaddingLeft();
		for (int i = 0; i < mCount; i++) {
			// A selection outside 0..mCount-1 leaves every dot in the normal state.
			mDrawable.setState(i == mSelection ? STATE_SELECTED : STATE_NORMAL);
			mDrawable.setBounds(left, getPaddingTop(), left + w, getPaddingTop() + h);
			mDrawable.draw(canvas);
			left += w + mInterval;
		}
	}
}
