/*
 * Draws a ring-shaped progress indicator. setProgress clamps the value and requests a redraw, and
 * onDraw paints a full background circle, then an arc in a second color with the same stroke,
 * inside the padded bounds.
 */
package com.jalnorix.mengju.waterfall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上从 12 点钟方向顺时针画出 progress%（0~100）的弧。
 */
public class CircularProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;

	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		// The stroke is 3 dp converted to pixels, so a density of 2 gives a 6 px ring.
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centered on the oval's edge, so insetting by half of it keeps the ring
		// inside the padding; a 6 px stroke adds a 3 px inset.
		float half = mPaint.getStrokeWidth() / 2;
		mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		mPaint.setColor(0x55ffffff);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(0xffe0607e);
		// The arc starts at -90 degrees, which is the top. Progress 25 sweeps 360 * 25 / 100 = 90
		// degrees, and the float multiply keeps the fraction from truncating.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
	}
}
