/*
 * Fills the five view fields of an ActCommentAdapter.ListViewItem from a comment row. Each view is
 * looked up by its id through the ButterKnife finder and cast to the field's type. inject runs
 * when the holder is built, and reset clears the same fields back to null.
 */
package com.jalnorix.mengju.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.R;

public class ActCommentAdapter$ListViewItem$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActCommentAdapter.ListViewItem target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so
    // comment_item must contain all five ids.
    view = finder.findRequiredView(source, R.id.comment_img, "field 'comment_img'");
    target.comment_img = (SimpleDraweeView) view;
    view = finder.findRequiredView(source, R.id.comment_username, "field 'comment_username'");
    target.comment_username = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_floor, "field 'comment_floor'");
    target.comment_floor = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_content, "field 'comment_content'");
    target.comment_content = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_time, "field 'comment_time'");
    target.comment_time = (TextView) view;
  }

  public static void reset(ActCommentAdapter.ListViewItem target) {
    target.comment_img = null;
    target.comment_username = null;
    target.comment_floor = null;
    target.comment_content = null;
    target.comment_time = null;
  }
}
