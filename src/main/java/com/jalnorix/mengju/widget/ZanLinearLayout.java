/*
 * A LinearLayout with only a Context constructor and nothing added.
 */
package com.jalnorix.mengju.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class ZanLinearLayout extends LinearLayout {

	public ZanLinearLayout(Context context) {
		super(context);
	}
}
