/*
 * Binds the header views of EventDetailFragment. inject looks up each id in source through the
 * ButterKnife finder, casts the view to its field's type and stores it on the target, and reset
 * clears the same seven fields. The fragment calls ButterKnife.inject(this, headerView), which
 * runs inject, so these fields stay null until that call.
 */
package com.jalnorix.mengju.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.jalnorix.mengju.R;

public class EventDetailFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.jalnorix.mengju.activity.EventDetailFragment target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is missing from source,
        // so every id here must exist in the inflated header layout.
        view = finder.findRequiredView(source, R.id.active_bg, "field 'activeBg' and method 'joinEvent'");
        target.activeBg = (com.facebook.drawee.view.SimpleDraweeView) view;
        // Taps on the background image and on the status label both go to joinEvent, which returns
        // early until event details have loaded.
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        target.joinEvent();
                    }
                });
        view = finder.findRequiredView(source, R.id.tv_active_des, "field 'tv_Des' and method 'joinEvent'");
        target.tv_Des = (android.widget.TextView) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        target.joinEvent();
                    }
                });
        view = finder.findRequiredView(source, R.id.expand_text_view, "field 'tv_Tips'");
        target.tv_Tips = (com.jalnorix.mengju.widget.ExpandableTextView) view;
        view = finder.findRequiredView(source, R.id.fl_leaderboard, "field 'fl_leaderboard'");
        target.fl_leaderboard = (android.widget.FrameLayout) view;
        view = finder.findRequiredView(source, R.id.layout_banners, "field 'layout_content'");
        target.layout_content = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyLayout'");
        target.mEmptyLayout = (com.jalnorix.mengju.widget.EmptyLayout) view;
        view = finder.findRequiredView(source, R.id.tv_tip, "field 'tv_tip'");
        target.tv_tip = (android.widget.TextView) view;
    }

    /**
     * Only the field references are cleared; the click listeners set in inject stay on the views.
     */
    public static void reset(com.jalnorix.mengju.activity.EventDetailFragment target) {
        target.activeBg = null;
        target.tv_Des = null;
        target.tv_Tips = null;
        target.fl_leaderboard = null;
        target.layout_content = null;
        target.mEmptyLayout = null;
        target.tv_tip = null;
    }
}
