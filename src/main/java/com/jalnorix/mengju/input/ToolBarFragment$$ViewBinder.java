/*
 * Binds ToolBarFragment's view fields with ButterKnife by looking up each layout id in the
 * inflated view and casting it to the field's type. bind fills all five fields, and unbind clears
 * them so the fragment drops its view references once the view is destroyed.
 */
package com.jalnorix.mengju.input;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.jalnorix.mengju.R;

public class ToolBarFragment$$ViewBinder<T extends ToolBarFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the quoted field if the id is missing, so the
   * layout must contain all five ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_commit, "field 'etCommit'");
    target.etCommit = finder.castView(view, R.id.et_commit, "field 'etCommit'");
    view = finder.findRequiredView(source, R.id.rl_share_btn, "field 'rlShareBtn'");
    target.rlShareBtn = finder.castView(view, R.id.rl_share_btn, "field 'rlShareBtn'");
    view = finder.findRequiredView(source, R.id.rl_send_btn, "field 'rlSendBtn'");
    target.rlSendBtn = finder.castView(view, R.id.rl_send_btn, "field 'rlSendBtn'");
    view = finder.findRequiredView(source, R.id.iv_like, "field 'ivLike'");
    target.ivLike = finder.castView(view, R.id.iv_like, "field 'ivLike'");
    view = finder.findRequiredView(source, R.id.rl_like_btn, "field 'rlLikeBtn'");
    target.rlLikeBtn = finder.castView(view, R.id.rl_like_btn, "field 'rlLikeBtn'");
  }

  /**
   * Resets every field that bind assigned, leaving them null until the next bind.
   */
  @Override public void unbind(T target) {
    target.etCommit = null;
    target.rlShareBtn = null;
    target.rlSendBtn = null;
    target.ivLike = null;
    target.rlLikeBtn = null;
  }
}
