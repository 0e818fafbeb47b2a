/*
 * Binds the event detail header's views to the fragment's fields. bind looks up each required view
 * in source by id, casts it into the matching field on target, and gives two of those views a
 * click listener that calls joinEvent. unbind sets the same seven fields back to null, so the
 * fragment stops holding the views.
 */
package com.jalnorix.mengju.fragment.detail;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalnorix.mengju.R;

public class EventDetailFragment$$ViewBinder<T extends EventDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The background image and the description text both send taps to the same joinEvent, so their
    // listeners are identical; DebouncingOnClickListener drops a second click that arrives right
    // after the first.
    view = finder.findRequiredView(source, R.id.active_bg, "field 'activeBg' and method 'joinEvent'");
    target.activeBg = finder.castView(view, R.id.active_bg, "field 'activeBg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.joinEvent();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_active_des, "field 'tv_Des' and method 'joinEvent'");
    target.tv_Des = finder.castView(view, R.id.tv_active_des, "field 'tv_Des'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.joinEvent();
      }
    });
    // The remaining five views are bound as fields only, with no listeners; findRequiredView fails
    // at once if source lacks any of these ids.
    view = finder.findRequiredView(source, R.id.expand_text_view, "field 'tv_Tips'");
    target.tv_Tips = finder.castView(view, R.id.expand_text_view, "field 'tv_Tips'");
    view = finder.findRequiredView(source, R.id.fl_leaderboard, "field 'fl_leaderboard'");
    target.fl_leaderboard = finder.castView(view, R.id.fl_leaderboard, "field 'fl_leaderboard'");
    view = finder.findRequiredView(source, R.id.layout_banners, "field 'layout_content'");
    target.layout_content = finder.castView(view, R.id.layout_banners, "field 'layout_content'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyLayout'");
    target.mEmptyLayout = finder.castView(view, R.id.empty, "field 'mEmptyLayout'");
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tv_tip'");
    target.tv_tip = finder.castView(view, R.id.tv_tip, "field 'tv_tip'");
  }

  /**
   * Clears exactly the seven fields that bind assigned.
   */
  @Override public void unbind(T target) {
    target.activeBg = null;
    target.tv_Des = null;
    target.tv_Tips = null;
    target.fl_leaderboard = null;
    target.layout_content = null;
    target.mEmptyLayout = null;
    target.tv_tip = null;
  }
}
