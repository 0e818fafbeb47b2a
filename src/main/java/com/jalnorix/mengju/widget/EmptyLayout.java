/*
 * Overlays a page with one of several states: a centered vertical column holding a spinner and a
 * message. setErrorType stores the state, shows or hides the whole layout and the spinner, and
 * picks the message text. onClick reads that stored state and forwards to the listener from
 * setOnLayoutClickListener only in the two error states. The constructor ends by applying
 * NETWORK_LOADING, so a new instance starts visible with the spinner showing.
 */
package com.jalnorix.mengju.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面状态布局：网络错误、加载中、无数据、隐藏。调用方直接传数字 1~5。
 * 只有错误状态（1 和 5）点击时才回调 setOnLayoutClickListener 设置的监听，用来重新加载。
 */
public class EmptyLayout extends FrameLayout implements View.OnClickListener {

	public static final int NETWORK_ERROR = 1;
	public static final int NETWORK_LOADING = 2;
	public static final int NODATA = 3;
	public static final int HIDE_LAYOUT = 4;
	public static final int NODATA_ENABLE_CLICK = 5;

	private ProgressBar mProgress;
	private TextView mMessage;
	private int mErrorState = NETWORK_LOADING;
	private View.OnClickListener mListener;

	public EmptyLayout(Context context) {
		this(context, null);
	}

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// White is applied only when no background came from XML attributes, so a background set
		// in the layout wins.
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		mProgress = new ProgressBar(context);
		mMessage = new TextView(context);
		mMessage.setTextColor(0xff999999);
		mMessage.setTextSize(14);
		mMessage.setGravity(Gravity.CENTER);
		// This is a 10 dp gap above the message, for example 20 px at density 2, truncated to int.
		mMessage.setPadding(0, (int) (10 * getResources().getDisplayMetrics().density), 0, 0);
		content.addView(mProgress, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		content.addView(mMessage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setOnClickListener(this);
		setErrorType(NETWORK_LOADING);
	}

	public void setErrorType(int type) {
		mErrorState = type;
		// Only HIDE_LAYOUT hides the layout; every other value, unknown ones included, keeps it
		// visible.
		setVisibility(type == HIDE_LAYOUT ? View.GONE : View.VISIBLE);
		// The spinner shows only while loading; in every other state the message sits alone.
		mProgress.setVisibility(type == NETWORK_LOADING ? View.VISIBLE : View.GONE);
		switch (type) {
		case NETWORK_ERROR:
			mMessage.setText("网络不给力，点击重新加载");
			break;
		case NETWORK_LOADING:
			mMessage.setText("加载中…");
			break;
		case NODATA:
			mMessage.setText("暂无数据");
			break;
		case NODATA_ENABLE_CLICK:
			mMessage.setText("暂无数据，点击重新加载");
			break;
		// HIDE_LAYOUT and unknown values leave the previous message text in place. For HIDE_LAYOUT
		// it is hidden anyway, but an unknown value keeps it on screen without the spinner.
		default:
			break;
		}
	}

	public int getErrorState() {
		return mErrorState;
	}

	public void setOnLayoutClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// 加载中、无数据时点击不响应，但仍拦截点击，不让下面的列表收到
		if ((mErrorState == NETWORK_ERROR || mErrorState == NODATA_ENABLE_CLICK) && mListener != null) {
			mListener.onClick(v);
		}
	}
}
