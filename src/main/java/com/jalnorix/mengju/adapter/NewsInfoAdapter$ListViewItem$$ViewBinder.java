/*
 * Fills a NewsInfoAdapter.ListViewItem's img_icon and tv_title from its row view and clears them
 * again: bind looks each view up by id as a required view and casts it to the field's type, and
 * unbind sets both fields back to null.
 */
package com.jalnorix.mengju.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.jalnorix.mengju.R;

public class NewsInfoAdapter$ListViewItem$$ViewBinder<T extends NewsInfoAdapter.ListViewItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_icon, "field 'img_icon'");
    target.img_icon = finder.castView(view, R.id.img_icon, "field 'img_icon'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
  }

  @Override public void unbind(T target) {
    target.img_icon = null;
    target.tv_title = null;
  }
}
