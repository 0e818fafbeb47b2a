/*
 * Looks up the painting-detail header views by resource id, stores each one in a field of
 * PaintDetailFragment1, and attaches click handlers to five of them. The field for each view must
 * be of the type it is cast to here. The calls happen when the fragment runs
 * ButterKnife.bind(this, headerView) in initHeaderView. unbind nulls the same ten fields, so the
 * fragment stops holding on to the header views.
 */
package com.jalnorix.mengju.fragment.detail;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.R;

/**
 * Generic over T so that subclasses of PaintDetailFragment1 can use the same binder; the fields
 * and methods it touches must not be private.
 */
public class PaintDetailFragment1$$ViewBinder<T extends PaintDetailFragment1> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Reused for each lookup: every step fetches the view, assigns the typed field and, for
        // clickable views, sets a listener on that same view before moving to the next id.
        View view;
        // findRequiredView fails with the given description if the id is absent from the source
        // layout, so every id here must exist in item_header_comic.
        view = (View) finder.findRequiredView(source, R.id.comic_bg, "field 'activeBg' and method 'showImgDetail'");
        target.activeBg = (SimpleDraweeView) finder.castView(view, R.id.comic_bg, "field 'activeBg'");
        // Each listener calls the fragment's method with no arguments; the tapped view p0 is
        // ignored.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showImgDetail();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.comic_user_img, "field 'user_img' and method 'goPainterCenter'");
        target.user_img = (SimpleDraweeView) finder.castView(view, R.id.comic_user_img, "field 'user_img'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goPainterCenter();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_paint_title, "field 'tv_paint_title'");
        target.tv_paint_title = (TextView) finder.castView(view, R.id.tv_paint_title, "field 'tv_paint_title'");
        view = (View) finder.findRequiredView(source, R.id.tv_painter_delete, "field 'tv_painter_delete' and method 'deletePainter'");
        target.tv_painter_delete = (TextView) finder.castView(view, R.id.tv_painter_delete, "field 'tv_painter_delete'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deletePainter();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_paint_time, "field 'tv_paint_time'");
        target.tv_paint_time = (TextView) finder.castView(view, R.id.tv_paint_time, "field 'tv_paint_time'");
        view = (View) finder.findRequiredView(source, R.id.iv_paint_like, "field 'iv_paint_like' and method 'isLiked'");
        target.iv_paint_like = (ImageView) finder.castView(view, R.id.iv_paint_like, "field 'iv_paint_like'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.isLiked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.like_btn, "field 'like_btn' and method 'showLikesDialog'");
        target.like_btn = (Button) finder.castView(view, R.id.like_btn, "field 'like_btn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showLikesDialog();
            }
        });
        // The field name differs from the id: mScroll is the HorizontalScrollView with id ll_like,
        // and layout_content below is the LinearLayout with id layout_banners.
        view = (View) finder.findRequiredView(source, R.id.ll_like, "field 'mScroll'");
        target.mScroll = (HorizontalScrollView) finder.castView(view, R.id.ll_like, "field 'mScroll'");
        view = (View) finder.findRequiredView(source, R.id.layout_banners, "field 'layout_content'");
        target.layout_content = (LinearLayout) finder.castView(view, R.id.layout_banners, "field 'layout_content'");
        view = (View) finder.findRequiredView(source, R.id.iv_cover, "field 'iv_cover'");
        target.iv_cover = (ImageView) finder.castView(view, R.id.iv_cover, "field 'iv_cover'");
    }

    /**
     * Only clears references; the click listeners stay on the views.
     */
    @Override
    public void unbind(T target) {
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
