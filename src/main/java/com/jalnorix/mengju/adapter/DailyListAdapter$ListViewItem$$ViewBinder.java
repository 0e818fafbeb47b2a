/*
 * Fills the nine view fields of a DailyListAdapter.ListViewItem from an item_daily row, and clears
 * them again. ButterKnife.bind in the holder's constructor reaches bind here through ButterKnife's
 * class-name pairing of a class with its binder.
 */
package com.jalnorix.mengju.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.R;

public class DailyListAdapter$ListViewItem$$ViewBinder<T extends DailyListAdapter.ListViewItem> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is found in source and cast to its field's type. A missing id, or a view of another
   * class, makes findRequiredView or castView throw with the quoted field description, so the
   * layout must contain all nine views. Two ids differ from their field names: tv_comment fills
   * comment and tv_likenum fills likenum.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comic_img, "field 'comic_img'");
    target.comic_img = (SimpleDraweeView) finder.castView(view, R.id.comic_img, "field 'comic_img'");
    view = finder.findRequiredView(source, R.id.img_user, "field 'img_user'");
    target.img_user = (SimpleDraweeView) finder.castView(view, R.id.img_user, "field 'img_user'");
    view = finder.findRequiredView(source, R.id.comic_name, "field 'comic_name'");
    target.comic_name = (TextView) finder.castView(view, R.id.comic_name, "field 'comic_name'");
    view = finder.findRequiredView(source, R.id.comic_title, "field 'comic_title'");
    target.comic_title = (TextView) finder.castView(view, R.id.comic_title, "field 'comic_title'");
    view = finder.findRequiredView(source, R.id.tv_comment, "field 'comment'");
    target.comment = (TextView) finder.castView(view, R.id.tv_comment, "field 'comment'");
    view = finder.findRequiredView(source, R.id.iv_like, "field 'iv_like'");
    target.iv_like = (ImageView) finder.castView(view, R.id.iv_like, "field 'iv_like'");
    view = finder.findRequiredView(source, R.id.tv_likenum, "field 'likenum'");
    target.likenum = (TextView) finder.castView(view, R.id.tv_likenum, "field 'likenum'");
    view = finder.findRequiredView(source, R.id.ll_like, "field 'll_like'");
    target.ll_like = (LinearLayout) finder.castView(view, R.id.ll_like, "field 'll_like'");
    view = finder.findRequiredView(source, R.id.btn_category, "field 'btn_category'");
    target.btn_category = (TextView) finder.castView(view, R.id.btn_category, "field 'btn_category'");
  }

  /**
   * Nulls all nine fields so that the holder drops its references to the row's views once unbound.
   */
  @Override public void unbind(T target) {
    target.comic_img = null;
    target.img_user = null;
    target.comic_name = null;
    target.comic_title = null;
    target.comment = null;
    target.iv_like = null;
    target.likenum = null;
    target.ll_like = null;
    target.btn_category = null;
  }
}
