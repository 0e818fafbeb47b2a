/*
 * Connects the detail fragment's header views to its fields. bind looks up each required view in
 * source by id, casts it to the field's widget type and stores it on target. For five of those
 * views it also attaches a click listener that calls one of target's handler methods. unbind
 * clears the same ten fields, so bind has to run before the fields are read, and unbind once the
 * views are no longer used.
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

//针对上面的类自动生成的
public class DailyDetailFragment$$ViewBinder<T extends com.jalnorix.mengju.fragment.detail.DailyDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so a layout missing any of these ids fails here
   * with an exception rather than leaving a field null. The string argument only names the field
   * and method for that exception's message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comic_bg, "field 'activeBg' and method 'showImgDetail'");
    target.activeBg = finder.<SimpleDraweeView>castView(view, R.id.comic_bg, "field 'activeBg'");
    // DebouncingOnClickListener ignores a click that arrives while an earlier click from any bound
    // view is still being handled. A quick double tap therefore opens the picture viewer only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showImgDetail();
      }
    });
    view = finder.findRequiredView(source, R.id.comic_user_img, "field 'user_img' and method 'goPainterCenter'");
    target.user_img = finder.<SimpleDraweeView>castView(view, R.id.comic_user_img, "field 'user_img'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goPainterCenter();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = finder.<TextView>castView(view, R.id.tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.tv_painter_report, "field 'tv_painter_report' and method 'reportDaily'");
    target.tv_painter_report = finder.<TextView>castView(view, R.id.tv_painter_report, "field 'tv_painter_report'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reportDaily();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_paint_title, "field 'tv_paint_title'");
    target.tv_paint_title = finder.<TextView>castView(view, R.id.tv_paint_title, "field 'tv_paint_title'");
    view = finder.findRequiredView(source, R.id.tv_painter_delete, "field 'tv_painter_delete' and method 'handleDeleteDaily'");
    target.tv_painter_delete = finder.<TextView>castView(view, R.id.tv_painter_delete, "field 'tv_painter_delete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleDeleteDaily();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_paint_time, "field 'tv_paint_time'");
    target.tv_paint_time = finder.<TextView>castView(view, R.id.tv_paint_time, "field 'tv_paint_time'");
    view = finder.findRequiredView(source, R.id.iv_paint_like, "field 'iv_paint_like' and method 'isLiked'");
    target.iv_paint_like = finder.<ImageView>castView(view, R.id.iv_paint_like, "field 'iv_paint_like'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.isLiked();
      }
    });
    view = finder.findRequiredView(source, R.id.like_btn, "field 'like_btn'");
    target.like_btn = finder.<Button>castView(view, R.id.like_btn, "field 'like_btn'");
    view = finder.findRequiredView(source, R.id.ll_content, "field 'll_content'");
    target.ll_content = finder.<LinearLayout>castView(view, R.id.ll_content, "field 'll_content'");
  }

  /**
   * Only the field references are cleared. The click listeners stay on the views, and those
   * listeners still hold target.
   */
  @Override public void unbind(T target) {
    target.activeBg = null;
    target.user_img = null;
    target.tv_name = null;
    target.tv_painter_report = null;
    target.tv_paint_title = null;
    target.tv_painter_delete = null;
    target.tv_paint_time = null;
    target.iv_paint_like = null;
    target.like_btn = null;
    target.ll_content = null;
  }
}
