/*
 * Binds the title and answer views of an EventGuessAdapter.ListViewItem from an inflated row,
 * looking each one up by id and casting it into the target's field, and unbind sets both fields
 * back to null.
 */
package com.jalnorix.mengju.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalnorix.mengju.R;

public class EventGuessAdapter$ListViewItem$$ViewBinder<T extends EventGuessAdapter.ListViewItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the row, and its message names the quoted
    // field.
    view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = (View) finder.findRequiredView(source, R.id.et_answer, "field 'et_answer'");
    target.et_answer = (EditText) finder.castView(view, R.id.et_answer, "field 'et_answer'");
  }

  @Override public void unbind(T target) {
    target.tv_title = null;
    target.et_answer = null;
  }
}
