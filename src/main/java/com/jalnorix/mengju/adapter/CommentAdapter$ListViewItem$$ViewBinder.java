/*
 * Fills the view fields of a CommentAdapter.ListViewItem from an inflated comment row, and clears
 * them again. ButterKnife.bind in the holder's constructor reaches bind here because ButterKnife
 * pairs a class with its binder by class name.
 */
package com.jalnorix.mengju.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.R;

public class CommentAdapter$ListViewItem$$ViewBinder<T extends CommentAdapter.ListViewItem> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each of the seven ids in source and casts it to its field's type. findRequiredView
   * and castView throw when an id is missing or belongs to a view of another class, and the quoted
   * field description appears in the error. So the row layout must hold all seven views.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.simg_cover, "field 'simgCover'");
    target.simgCover = (SimpleDraweeView) finder.castView(view, R.id.simg_cover, "field 'simgCover'");
    view = finder.findRequiredView(source, R.id.ll_relies, "field 'llRelies'");
    target.llRelies = (LinearLayout) finder.castView(view, R.id.ll_relies, "field 'llRelies'");
    view = finder.findRequiredView(source, R.id.comment_img, "field 'comment_img'");
    target.comment_img = (SimpleDraweeView) finder.castView(view, R.id.comment_img, "field 'comment_img'");
    view = finder.findRequiredView(source, R.id.comment_username, "field 'comment_username'");
    target.comment_username = (TextView) finder.castView(view, R.id.comment_username, "field 'comment_username'");
    view = finder.findRequiredView(source, R.id.comment_floor, "field 'comment_floor'");
    target.comment_floor = (TextView) finder.castView(view, R.id.comment_floor, "field 'comment_floor'");
    view = finder.findRequiredView(source, R.id.comment_content, "field 'comment_content'");
    target.comment_content = (TextView) finder.castView(view, R.id.comment_content, "field 'comment_content'");
    view = finder.findRequiredView(source, R.id.comment_time, "field 'comment_time'");
    target.comment_time = (TextView) finder.castView(view, R.id.comment_time, "field 'comment_time'");
  }

  /**
   * Sets every bound field back to null so that the holder keeps no reference to the row's views
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.simgCover = null;
    target.llRelies = null;
    target.comment_img = null;
    target.comment_username = null;
    target.comment_floor = null;
    target.comment_content = null;
    target.comment_time = null;
  }
}
