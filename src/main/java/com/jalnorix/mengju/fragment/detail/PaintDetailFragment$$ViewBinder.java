/*
 * Binds the painting-detail header views to the fields of a PaintDetailFragment and wires five of
 * them to click handlers on that fragment. bind runs each lookup in turn, reusing one local view,
 * and unbind later clears the same nine fields so the fragment stops holding the header views.
 * Each view is looked up by id in source, cast to the field's type, and, where the description
 * names a method, given a debounced listener that calls it.
 */
package com.jalnorix.mengju.fragment.detail;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.R;

public class PaintDetailFragment$$ViewBinder<T extends PaintDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comic_bg, "field 'activeBg' and method 'showImgDetail'");
    target.activeBg = finder.<SimpleDraweeView>castView(view, R.id.comic_bg, "field 'activeBg'");
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap on the picture opens its
    // detail view once; the listener holds the final target to call showImgDetail.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showImgDetail();
      }
    });
    view = finder.findRequiredView(source, R.id.comic_user_img, "field 'user_img' and method 'goPainterCenter'");
    target.user_img = finder.<SimpleDraweeView>castView(view, R.id.comic_user_img, "field 'user_img'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goPainterCenter();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_paint_title, "field 'tv_paint_title'");
    target.tv_paint_title = finder.<TextView>castView(view, R.id.tv_paint_title, "field 'tv_paint_title'");
    view = finder.findRequiredView(source, R.id.tv_painter_delete, "field 'tv_painter_delete' and method 'deletePainter'");
    target.tv_painter_delete = finder.<TextView>castView(view, R.id.tv_painter_delete, "field 'tv_painter_delete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deletePainter();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_paint_time, "field 'tv_paint_time'");
    target.tv_paint_time = finder.<TextView>castView(view, R.id.tv_paint_time, "field 'tv_paint_time'");
    view = finder.findRequiredView(source, R.id.iv_paint_like, "field 'iv_paint_like' and method 'isLiked'");
    target.iv_paint_like = finder.<ImageView>castView(view, R.id.iv_paint_like, "field 'iv_paint_like'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.isLiked();
      }
    });
    view = finder.findRequiredView(source, R.id.like_btn, "field 'like_btn' and method 'showLikesDialog'");
    target.like_btn = finder.<Button>castView(view, R.id.like_btn, "field 'like_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLikesDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_content, "field 'll_content'");
    target.ll_content = finder.<LinearLayout>castView(view, R.id.ll_content, "field 'll_content'");
    view = finder.findRequiredView(source, R.id.iv_cover, "field 'iv_cover'");
    target.iv_cover = finder.<ImageView>castView(view, R.id.iv_cover, "field 'iv_cover'");
  }

  @Override
  public void unbind(T target) {
    target.activeBg = null;
    target.user_img = null;
    target.tv_paint_title = null;
    target.tv_painter_delete = null;
    target.tv_paint_time = null;
    target.iv_paint_like = null;
    target.like_btn = null;
    target.ll_content = null;
    target.iv_cover = null;
  }
}
