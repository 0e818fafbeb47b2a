/*
 * Binds the three views of NewsInfoAdapter.ListViewItem2 (img_icon, tv_title and tv_time) from the
 * row view, each looked up by id as a required view and cast to its field's type, and unbind nulls
 * all three.
 */
package com.jalnorix.mengju.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.jalnorix.mengju.R;

public class NewsInfoAdapter$ListViewItem2$$ViewBinder<T extends NewsInfoAdapter.ListViewItem2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_icon, "field 'img_icon'");
    target.img_icon = finder.castView(view, R.id.img_icon, "field 'img_icon'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    // tv_time is required here too, so ButterKnife fails the bind if the inflated layout lacks
    // that id.
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tv_time'");
    target.tv_time = finder.castView(view, R.id.tv_time, "field 'tv_time'");
  }

  @Override public void unbind(T target) {
    target.img_icon = null;
    target.tv_title = null;
    target.tv_time = null;
  }
}
