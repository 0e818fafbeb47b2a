/*
 * Binds the header views of DailyUserFragment2 to its fields through ButterKnife and wires the
 * ll_bg click to changeUserBg. bind looks up each view by id in the given source, casts it to the
 * field's type and stores it on the target. unbind clears the same eight fields, so the target
 * stops holding those views.
 */
package com.jalnorix.mengju.fragment.daily;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.R;

public class DailyUserFragment2$$ViewBinder<T extends DailyUserFragment2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so
    // each of these views must exist in the layout being bound.
    view = finder.findRequiredView(source, R.id.adv_daily_user_bg, "field 'adv_daily_user_bg'");
    target.adv_daily_user_bg = finder.castView(view, R.id.adv_daily_user_bg, "field 'adv_daily_user_bg'");
    view = finder.findRequiredView(source, R.id.tv_daily_num, "field 'tv_daily_num'");
    target.tv_daily_num = finder.castView(view, R.id.tv_daily_num, "field 'tv_daily_num'");
    view = finder.findRequiredView(source, R.id.tv_like_num, "field 'tv_like_num'");
    target.tv_like_num = finder.castView(view, R.id.tv_like_num, "field 'tv_like_num'");
    view = finder.findRequiredView(source, R.id.tv_guess_num, "field 'tv_guess_num'");
    target.tv_guess_num = finder.castView(view, R.id.tv_guess_num, "field 'tv_guess_num'");
    view = finder.findRequiredView(source, R.id.ll_bg, "field 'll_bg' and method 'changeUserBg'");
    target.ll_bg = finder.castView(view, R.id.ll_bg, "field 'll_bg'");
    // The view that fills ll_bg also gets the click listener, and DebouncingOnClickListener
    // debounces repeated taps before changeUserBg runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.changeUserBg();
      }
    });
    view = finder.findRequiredView(source, R.id.adv_daily_user_avatar, "field 'adv_daily_user_avatar'");
    target.adv_daily_user_avatar = finder.castView(view, R.id.adv_daily_user_avatar, "field 'adv_daily_user_avatar'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.tv_des, "field 'tv_des'");
    target.tv_des = finder.castView(view, R.id.tv_des, "field 'tv_des'");
  }

  /**
   * Nulls exactly the fields that bind set, while the click listener stays attached to the view
   * itself.
   */
  @Override public void unbind(T target) {
    target.adv_daily_user_bg = null;
    target.tv_daily_num = null;
    target.tv_like_num = null;
    target.tv_guess_num = null;
    target.ll_bg = null;
    target.adv_daily_user_avatar = null;
    target.tv_name = null;
    target.tv_des = null;
  }
}
