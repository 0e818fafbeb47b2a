/*
 * Assigns EventTopFragment's three view fields from a view source by resource id, and nulls them
 * again on reset. ButterKnife.inject calls inject, which must run before the fragment touches any
 * of these fields.
 */
package com.jalnorix.mengju.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.widget.EmptyLayout;

public class EventTopFragment$$ViewInjector {
  /**
   * findRequiredView fails, naming the quoted field, when an id is absent from the source.
   */
  public static void inject(ButterKnife.Finder finder, final com.jalnorix.mengju.fragment.EventTopFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_banners, "field 'layout_content'");
    target.layout_content = (LinearLayout)view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyLayout'");
    target.mEmptyLayout = (EmptyLayout)view;
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tv_tip'");
    target.tv_tip = (TextView)view;
  }

  /**
   * Drops the view references so the fragment stops holding them after its views are gone.
   */
  public static void reset(com.jalnorix.mengju.fragment.EventTopFragment target) {
    target.layout_content = null;
    target.mEmptyLayout = null;
    target.tv_tip = null;
  }
}
