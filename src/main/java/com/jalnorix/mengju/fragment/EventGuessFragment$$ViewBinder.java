/*
 * Connects EventGuessFragment's annotated fields and click methods to views in its layout, and is
 * used when ButterKnife.bind(this, view) runs in that fragment. bind looks up each view by id,
 * casts it to the field's type, and assigns it directly. This works only because the target fields
 * are not private. The two header buttons get click listeners that call close and postAnswer.
 * unbind clears every field that bind set.
 */
package com.jalnorix.mengju.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

public class EventGuessFragment$$ViewBinder<T extends EventGuessFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, using the quoted description in its error, if the layout lacks this
    // id. Every view here is therefore mandatory in fragment_event_guess.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ZrcListView) finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyLayout'");
    target.mEmptyLayout = (EmptyLayout) finder.castView(view, R.id.empty, "field 'mEmptyLayout'");
    view = finder.findRequiredView(source, R.id.rl_back, "field 'rl_back' and method 'close'");
    target.rl_back = (RelativeLayout) finder.castView(view, R.id.rl_back, "field 'rl_back'");
    // ButterKnife's DebouncingOnClickListener drops clicks that come in rapid succession, so a
    // quick double tap does not run the handler twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.close();
        }
      });
    view = finder.findRequiredView(source, R.id.rl_right, "field 'rl_right' and method 'postAnswer'");
    target.rl_right = (RelativeLayout) finder.castView(view, R.id.rl_right, "field 'rl_right'");
    // Because of the same debouncing, a fast double tap on the right button does not start two
    // answer submissions.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.postAnswer();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.tv_commit, "field 'tv_commit'");
    target.tv_commit = (TextView) finder.castView(view, R.id.tv_commit, "field 'tv_commit'");
  }

  /**
   * After unbind, every bound field is null. Code that touches these views after this point would
   * throw NullPointerException.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.mEmptyLayout = null;
    target.rl_back = null;
    target.rl_right = null;
    target.tv_title = null;
    target.tv_commit = null;
  }
}
