/*
 * Binds the picture-picking fragment's views by resource id to its fields and wires four click
 * targets. Both the current-folder row and the folder backdrop call switchDireListFragment, so
 * either tap toggles the folder list. The back row calls exitSelect and the right row calls
 * savePics. unbind nulls the same twelve fields that bind set, so the fragment holds no views
 * after its view is destroyed.
 */
package com.jalnorix.mengju.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.jalnorix.mengju.R;

public class PicturePickFragment$$ViewBinder<T extends com.jalnorix.mengju.fragment.PicturePickFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails if the layout lacks the id, and its description string
   * appears only in that failure's message. castView then converts the view to the field's
   * declared type, so a layout whose widget type differs from the field breaks here rather than
   * later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridview, "field 'gridview'");
    target.gridview = finder.castView(view, R.id.gridview, "field 'gridview'");
    view = finder.findRequiredView(source, R.id.txtCurrent, "field 'txtCurrent'");
    target.txtCurrent = finder.castView(view, R.id.txtCurrent, "field 'txtCurrent'");
    view = finder.findRequiredView(source, R.id.layCurrent, "field 'layCurrent' and method 'switchDireListFragment'");
    target.layCurrent = finder.castView(view, R.id.layCurrent, "field 'layCurrent'");
    // The listener calls straight into the target. The target is captured as final, so the handler
    // keeps calling the same fragment instance until the views themselves are released.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.switchDireListFragment(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txtCounter, "field 'txtCounter'");
    target.txtCounter = finder.castView(view, R.id.txtCounter, "field 'txtCounter'");
    view = finder.findRequiredView(source, R.id.btnCounter, "field 'btnCounter'");
    target.btnCounter = finder.castView(view, R.id.btnCounter, "field 'btnCounter'");
    // Shares the layCurrent handler. Tapping the dimmed backdrop therefore closes an open folder
    // list through the same toggle that opens it.
    view = finder.findRequiredView(source, R.id.layFileDireBg, "field 'layFileDireBg' and method 'switchDireListFragment'");
    target.layFileDireBg = finder.castView(view, R.id.layFileDireBg, "field 'layFileDireBg'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.switchDireListFragment(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.layFileDires, "field 'layFileDires'");
    target.layFileDires = finder.castView(view, R.id.layFileDires, "field 'layFileDires'");
    view = finder.findRequiredView(source, R.id.layoutContent, "field 'layoutContent'");
    target.layoutContent = finder.castView(view, R.id.layoutContent, "field 'layoutContent'");
    // The field name rlBack differs from the id rl_back, and the description string follows the
    // field name.
    view = finder.findRequiredView(source, R.id.rl_back, "field 'rlBack' and method 'exitSelect'");
    target.rlBack = finder.castView(view, R.id.rl_back, "field 'rlBack'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.exitSelect();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_commit, "field 'tvCommit'");
    target.tvCommit = finder.castView(view, R.id.tv_commit, "field 'tvCommit'");
    view = finder.findRequiredView(source, R.id.rl_right, "field 'rlRight' and method 'savePics'");
    target.rlRight = finder.castView(view, R.id.rl_right, "field 'rlRight'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.savePics();
        }
      });
  }

  /**
   * Only the fields are cleared here. The click listeners stay on the views, which are dropped
   * together with the view hierarchy.
   */
  @Override public void unbind(T target) {
    target.gridview = null;
    target.txtCurrent = null;
    target.layCurrent = null;
    target.txtCounter = null;
    target.btnCounter = null;
    target.layFileDireBg = null;
    target.layFileDires = null;
    target.layoutContent = null;
    target.rlBack = null;
    target.tvTitle = null;
    target.tvCommit = null;
    target.rlRight = null;
  }
}
