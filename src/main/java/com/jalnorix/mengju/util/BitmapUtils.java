/*
 * Renders views into ARGB_8888 bitmaps: one path forces a measure and layout at a given size
 * before drawing, the other sizes the bitmap from a ScrollView's children and draws it on a white
 * ground.
 */
package com.jalnorix.mengju.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;

/**
 * 把未显示的视图画成图片（分享截图用）
 */
public class BitmapUtils {

    /**
     * 以 width × height 测量并布局视图，再画成图片。ScrollView 的内容按自身高度布局，
     * 因此之后 getBitmapByView 能画出全部内容。
     */
    public static Bitmap getViewBitmap(View view, int width, int height) {
        // EXACTLY forces the view to the given size whatever its layout params say; both sizes
        // must be positive because createBitmap rejects a zero dimension.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** ScrollView 全部内容（含未滚动到的部分）的图片，背景为白色 */
    public static Bitmap getBitmapByView(ScrollView scrollView) {
        // The content height is the sum of the children's laid-out heights, which is zero before
        // layout has run; Math.max below then gives a 1×1 bitmap instead of an exception.
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(1, height),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled first so transparent parts of the views come out white.
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }
}
