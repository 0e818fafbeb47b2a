/*
 * A LinearLayout that turns single taps on its own area into a callback naming the child under the
 * finger. Every touch goes through a GestureDetector. On a tap-up, the detector's listener walks
 * the children and finds the first one whose hit rectangle holds the tap point. It passes that
 * child to the registered OnChildClickListener. With no listener, or a tap on empty space, the tap
 * is not consumed.
 */
package com.jalnorix.mengju.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class HitChildLinearLayout extends LinearLayout {
	
	public HitChildLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this XML-style constructor exists and creates the detector, so onTouchEvent depends
		// on the view being built through it.
		gestureDetector = new GestureDetector(context, createGestureListener());
	}

	public interface OnChildClickListener{
		void onChildClick(View v);
	};
	
	OnChildClickListener listener;
	public void setOnChildClickListener(OnChildClickListener listener){
		this.listener = listener;
	}
	
	GestureDetector gestureDetector;

	private GestureDetector.OnGestureListener createGestureListener() {
		return new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down keeps the detector receiving the rest of the gesture;
				// otherwise onSingleTapUp would never be reached.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int x = (int) e.getX();
				int y = (int) e.getY();
				Rect outRect = new Rect();
				int count = getChildCount();
				for(int i=0;i<count;i++) {
					View child = getChildAt(i);
					// getHitRect gives the child's bounds in this layout's coordinates, the same
					// space as e.getX and e.getY.
					child.getHitRect(outRect);
					if (outRect.contains(x, y)){
						if(listener != null){
							listener.onChildClick(child);
							return true;
						}
					}
				}
				return super.onSingleTapUp(e);
			}
		};
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touch events go to the detector and its result is returned as the consumed flag.
		return gestureDetector.onTouchEvent(event);
	}
}
