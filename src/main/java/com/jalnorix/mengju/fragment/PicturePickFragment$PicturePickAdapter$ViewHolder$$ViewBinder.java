/*
 * Binds one grid cell's image, selection cover and checkbox views into the adapter's ViewHolder.
 * viewCover is stored as a plain View because the field has that type, so it needs no cast.
 */
package com.jalnorix.mengju.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.jalnorix.mengju.R;

public class PicturePickFragment$PicturePickAdapter$ViewHolder$$ViewBinder<T extends PicturePickFragment.PicturePickAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img, "field 'img'");
    target.img = finder.castView(view, R.id.img, "field 'img'");
    view = finder.findRequiredView(source, R.id.viewCover, "field 'viewCover'");
    target.viewCover = view;
    view = finder.findRequiredView(source, R.id.btnCheckbox, "field 'btnCheckbox'");
    target.btnCheckbox = finder.castView(view, R.id.btnCheckbox, "field 'btnCheckbox'");
  }

  /**
   * Clears exactly the three fields set in bind.
   */
  @Override public void unbind(T target) {
    target.img = null;
    target.viewCover = null;
    target.btnCheckbox = null;
  }
}
