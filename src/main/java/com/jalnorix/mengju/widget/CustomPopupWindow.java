/*
 * Builds a PopupWindow from a layout resource and sizes it to that layout's natural width and
 * height. The layout is measured once in the constructor, so its size is fixed at creation. The
 * window is focusable and touchable outside, and it has a transparent background. getView exposes
 * the inflated root so callers can find child views and attach listeners.
 */
package com.jalnorix.mengju.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class CustomPopupWindow extends PopupWindow {

	private View mView;

	public CustomPopupWindow(Context context,int layout) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mLayoutInflater.inflate(layout, null);
		// Measuring must come before getMeasuredWidth and getMeasuredHeight are read, or both
		// would be 0.
		caculateView(mView);
		setContentView(mView);

		float mDensity = context.getResources().getDisplayMetrics().widthPixels;
		int mHeight = mView.getMeasuredHeight();
		int mWidth = mView.getMeasuredWidth();

		// Width and height are the measured content size, not MATCH_PARENT or WRAP_CONTENT.
		setWidth(mWidth);
		setHeight(mHeight);

		setOutsideTouchable(true);
		setFocusable(true);

		/** 添加透明背景 */
		ColorDrawable mDrawable = new ColorDrawable(0x00000000);
		setBackgroundDrawable(mDrawable);
	}

	public View getView() {
		return mView;
	}

	/**
	 * 手动测量方法使其的宽和高在之后可以获取，而不是0,宽高均为布局的实际大小
	 * 
	 * @param view
	 *            popupwindow装入的布局
	 */
	private void caculateView(View view) {
		// UNSPECIFIED with size 0 puts no limit on the layout, so it measures at its own wanted
		// size.
		int mChildWidthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int mChildHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(mChildWidthSpec, mChildHeightSpec);
	}

}
