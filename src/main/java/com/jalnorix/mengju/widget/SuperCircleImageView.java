/*
 * An ImageView that draws a filled circle over its normal content in a colour the caller can
 * change. The circle has a fixed 20 dp radius and sits at the view's top-left corner. setPainColor
 * stores the colour and requests a redraw.
 */
package com.jalnorix.mengju.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalnorix.mengju.util.UiUtils;

public class SuperCircleImageView extends ImageView {
	private Paint mPaint = new Paint();
	/**
	 * Converted once when the view is created. The centre at (mRadius, mRadius) puts a 40 dp
	 * circle in the top-left corner.
	 */
	private int mRadius = UiUtils.Dp2Px(20);
	private int circleColor = 0xffd3d6da;

	public SuperCircleImageView(Context context) {
		super(context);
	}

	public SuperCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPainColor(int color) {
		circleColor = color;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setStyle(Paint.Style.FILL);

		mPaint.setColor(circleColor);
		mPaint.setStrokeWidth(1);
		canvas.save();
		// Drawn after super.onDraw, so the circle covers the image where they overlap.
		canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
		canvas.restore();
	}
}
