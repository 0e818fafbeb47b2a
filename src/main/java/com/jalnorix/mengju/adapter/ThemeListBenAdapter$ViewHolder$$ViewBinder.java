/*
 * Connects ThemeListBenAdapter.ViewHolder fields to the views of a row. bind looks up img_cover,
 * tv_down and tv_title in the source and casts each one to its field's type, and unbind sets the
 * same three fields back to null. findRequiredView reports the named field when an id is missing
 * from the layout.
 */
package com.jalnorix.mengju.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.jalnorix.mengju.R;

public class ThemeListBenAdapter$ViewHolder$$ViewBinder<T extends ThemeListBenAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_cover, "field 'imgCover'");
    target.imgCover = finder.castView(view, R.id.img_cover, "field 'imgCover'");
    view = finder.findRequiredView(source, R.id.tv_down, "field 'tvDown'");
    target.tvDown = finder.castView(view, R.id.tv_down, "field 'tvDown'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
  }

  @Override public void unbind(T target) {
    target.imgCover = null;
    target.tvDown = null;
    target.tvTitle = null;
  }
}
