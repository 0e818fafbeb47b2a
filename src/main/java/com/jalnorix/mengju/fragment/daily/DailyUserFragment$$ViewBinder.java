/*
 * Wires the views of a DailyUserFragment for ButterKnife: bind looks up each required view by id
 * in the source, casts it to the field's type and stores it on the target, and unbind clears the
 * same eight fields again. The ll_bg view also gets a debouncing click listener that forwards to
 * the target's changeUserBg, which drops taps arriving in quick succession.
 */
package com.jalnorix.mengju.fragment.daily;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.R;

public class DailyUserFragment$$ViewBinder<T extends DailyUserFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One reused local holds each looked-up view; every lookup fails with the quoted
        // description in its message when the id is absent, so each of these views must exist in
        // the bound layout.
        View view;
        view = (View) finder.findRequiredView(source, R.id.adv_daily_user_bg, "field 'adv_daily_user_bg'");
        target.adv_daily_user_bg = (SimpleDraweeView) finder.castView(view, R.id.adv_daily_user_bg, "field 'adv_daily_user_bg'");

        view = (View) finder.findRequiredView(source, R.id.tv_daily_num, "field 'tv_daily_num'");
        target.tv_daily_num = (TextView) finder.castView(view, R.id.tv_daily_num, "field 'tv_daily_num'");

        view = (View) finder.findRequiredView(source, R.id.tv_like_num, "field 'tv_like_num'");
        target.tv_like_num = (TextView) finder.castView(view, R.id.tv_like_num, "field 'tv_like_num'");

        view = (View) finder.findRequiredView(source, R.id.tv_guess_num, "field 'tv_guess_num'");
        target.tv_guess_num = (TextView) finder.castView(view, R.id.tv_guess_num, "field 'tv_guess_num'");

        // The description names both the field and the click method, since this one view serves
        // both bindings.
        view = (View) finder.findRequiredView(source, R.id.ll_bg, "field 'll_bg' and method 'changeUserBg'");
        target.ll_bg = (LinearLayout) finder.castView(view, R.id.ll_bg, "field 'll_bg'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View view) {
                target.changeUserBg();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.adv_daily_user_avatar, "field 'adv_daily_user_avatar'");
        target.adv_daily_user_avatar = (SimpleDraweeView) finder.castView(view, R.id.adv_daily_user_avatar, "field 'adv_daily_user_avatar'");

        view = (View) finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
        target.tv_name = (TextView) finder.castView(view, R.id.tv_name, "field 'tv_name'");

        view = (View) finder.findRequiredView(source, R.id.tv_des, "field 'tv_des'");
        target.tv_des = (TextView) finder.castView(view, R.id.tv_des, "field 'tv_des'");
    }

    @Override
    public void unbind(T target) {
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
