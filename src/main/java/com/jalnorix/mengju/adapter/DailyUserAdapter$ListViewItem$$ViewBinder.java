/*
 * Fills and clears the three view fields of a DailyUserAdapter.ListViewItem. ButterKnife.bind in
 * the holder's constructor reaches bind here through ButterKnife's class-name pairing.
 */
package com.jalnorix.mengju.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.R;

public class DailyUserAdapter$ListViewItem$$ViewBinder<T extends DailyUserAdapter.ListViewItem> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView and castView throw, naming the quoted field, when sdv_daily_user, tv_content
   * or tv_type is missing from the row or is of another view class.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sdv_daily_user, "field 'sdv_daily_user'");
    target.sdv_daily_user = (SimpleDraweeView) finder.castView(view, R.id.sdv_daily_user, "field 'sdv_daily_user'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
    target.tv_content = (TextView) finder.castView(view, R.id.tv_content, "field 'tv_content'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tv_type'");
    target.tv_type = (TextView) finder.castView(view, R.id.tv_type, "field 'tv_type'");
  }

  /**
   * Nulls the three fields so that the holder drops the row's views.
   */
  @Override public void unbind(T target) {
    target.sdv_daily_user = null;
    target.tv_content = null;
    target.tv_type = null;
  }
}
