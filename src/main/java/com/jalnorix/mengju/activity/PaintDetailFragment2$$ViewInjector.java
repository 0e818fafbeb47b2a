/*
 * Connects the paint detail header views to the fragment's fields and click handlers. inject looks
 * up each of ten views by resource id in the given source, casts it to the field's type and stores
 * it on the target. It also attaches four click listeners that call back into the fragment. reset
 * clears the same ten fields so the target stops holding the views.
 */
package com.jalnorix.mengju.activity;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.R;

public class PaintDetailFragment2$$ViewInjector {
    /**
     * Each lookup goes through the finder, which resolves the id against the source. The quoted
     * text names the field and method bound to that id, so a failed lookup can say what it was
     * meant to fill. The casts need the layout to hold views of these exact types, or a
     * ClassCastException is thrown.
     */
    public static void inject(ButterKnife.Finder finder, final com.jalnorix.mengju.activity.PaintDetailFragment2 target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.comic_bg, "field 'activeBg'");
        target.activeBg = (SimpleDraweeView) view;
        view = finder.findRequiredView(source, R.id.comic_user_img, "field 'user_img' and method 'goPainterCenter'");
        target.user_img = (SimpleDraweeView) view;
        // Each listener ignores the clicked view and calls the fragment method with no arguments,
        // so the handler only sees the fragment's own state.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.goPainterCenter();
                    }
                });
        view = finder.findRequiredView(source, R.id.tv_paint_title, "field 'tv_paint_title'");
        target.tv_paint_title = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_painter_delete, "field 'tv_painter_delete' and method 'deletePainter'");
        target.tv_painter_delete = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.deletePainter();
                    }
                });
        view = finder.findRequiredView(source, R.id.tv_paint_time, "field 'tv_paint_time'");
        target.tv_paint_time = (TextView) view;
        view = finder.findRequiredView(source, R.id.iv_paint_like, "field 'iv_paint_like' and method 'isLiked'");
        target.iv_paint_like = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.isLiked();
                    }
                });
        view = finder.findRequiredView(source, R.id.like_btn, "field 'like_btn' and method 'showLikesDialog'");
        target.like_btn = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.showLikesDialog();
                    }
                });
        // The ll_like id is cast to HorizontalScrollView, so in the layout that id must be a
        // scroll view and not a LinearLayout.
        view = finder.findRequiredView(source, R.id.ll_like, "field 'mScroll'");
        target.mScroll = (HorizontalScrollView) view;
        view = finder.findRequiredView(source, R.id.layout_banners, "field 'layout_content'");
        target.layout_content = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.iv_cover, "field 'iv_cover'");
        target.iv_cover = (ImageView) view;
    }

    /**
     * Nulls exactly the ten fields that inject sets. Listeners already attached to the views are
     * left in place.
     */
    public static void reset(com.jalnorix.mengju.activity.PaintDetailFragment2 target) {
        target.activeBg = null;
        target.user_img = null;
        target.tv_paint_title = null;
        target.tv_painter_delete = null;
        target.tv_paint_time = null;
        target.iv_paint_like = null;
        target.like_btn = null;
        target.mScroll = null;
        target.layout_content = null;
        target.iv_cover = null;
    }
}
