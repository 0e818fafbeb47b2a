/*
 * Abstract base pairing a view with a data item.
 */
package com.jalnorix.mengju.input;

import android.view.View;

/**
 * 持有一块布局和它的数据：构造时initView()建布局，setData()后refreshView()刷新
 */
public abstract class BaseHolder<T> {

	private View mRootView;
	private T mData;

	public BaseHolder() {
		// initView() runs from this constructor before subclass field initializers, so it must not
		// rely on fields the subclass sets in declarations or in its own constructor.
		mRootView = initView();
	}

	protected abstract View initView();

	public abstract void refreshView();

	public View getRootView() {
		return mRootView;
	}

	public T getData() {
		return mData;
	}

	/**
	 * Each call redraws immediately, even when the same object is passed again.
	 */
	public void setData(T data) {
		mData = data;
		refreshView();
	}
}
