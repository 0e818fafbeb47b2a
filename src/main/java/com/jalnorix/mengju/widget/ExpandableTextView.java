/*
 * Shows text folded to three lines, with a toggle row beneath it when the text runs longer. Each
 * measure pass first measures the full text to count its lines. If the text exceeds the limit, it
 * shows the toggle and measures again, capping the lines only while collapsed. setText and clicks
 * only set mCollapsed and request layout, so all folding decisions happen in onMeasure.
 */
package com.jalnorix.mengju.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开的文字：超过 COLLAPSED_LINES 行时先折叠，并在下方显示“展开”/“收起”，点击切换。
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 3;

	private TextView mContent;
	private TextView mToggle;
	private boolean mCollapsed = true;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mContent = new TextView(context);
		mContent.setTextColor(0xff666666);
		mContent.setTextSize(14);
		mToggle = new TextView(context);
		mToggle.setTextColor(0xff999999);
		mToggle.setTextSize(13);
		mToggle.setGravity(Gravity.RIGHT);
		mToggle.setVisibility(GONE);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mToggle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(this);
	}

	public void setText(String text) {
		// New text always starts collapsed, even if the previous text had been expanded.
		mCollapsed = true;
		mContent.setText(text);
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		// onMeasure sets the toggle's visibility, so here it tells whether the text is long enough
		// to fold; clicks on short text are ignored.
		if (mToggle.getVisibility() != VISIBLE) {
			return;
		}
		mCollapsed = !mCollapsed;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 先不限行数量出全文行数，再决定是否折叠
		mContent.setMaxLines(Integer.MAX_VALUE);
		mToggle.setVisibility(GONE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A 5-line text gets past this check and shows the toggle; a 3-line text returns here with
		// the toggle hidden.
		if (mContent.getLineCount() <= COLLAPSED_LINES) {
			return;
		}
		mToggle.setVisibility(VISIBLE);
		mToggle.setText(mCollapsed ? "展开" : "收起");
		if (mCollapsed) {
			mContent.setMaxLines(COLLAPSED_LINES);
		}
		// A second pass is required because the toggle's visibility and the content's line cap
		// both changed after the first measure.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
