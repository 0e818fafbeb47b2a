/*
 * Binds the views of the daily-post dialog layout to fields of PubDailyDialogFragment and wires
 * three click handlers, in the form ButterKnife generates for @InjectView and @OnClick. inject
 * runs with the inflated root as source, after inflation. reset nulls the same nine fields so the
 * fragment stops holding the views.
 */
package com.jalnorix.mengju.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.pla.CircularProgressBar;

public class PubDailyDialogFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final PubDailyDialogFragment target, Object source) {
    View view;
    // findRequiredView throws with this description if the id is absent from source. Each field
    // below is therefore either set to a view or inject stops partway; a layout view of another
    // type fails at the cast instead.
    view = finder.findRequiredView(source, R.id.iv_cancle, "field 'iv_cancle' and method 'hideDialog'");
    target.iv_cancle = (ImageView) view;
    // The anonymous listener captures target, so a tap on the cancel icon calls hideDialog on the
    // same fragment that owns the field.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.hideDialog();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_post, "field 'btn_post' and method 'postDaily'");
    target.btn_post = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.postDaily();
        }
      });
    // The four category buttons get no listener here; the fragment registers itself as their
    // shared listener in initView.
    view = finder.findRequiredView(source, R.id.btn_daily, "field 'btn_daily'");
    target.btn_daily = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_cos, "field 'btn_cos'");
    target.btn_cos = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_periphery, "field 'btn_periphery'");
    target.btn_periphery = (Button) view;
    view = finder.findRequiredView(source, R.id.et_content, "field 'et_content'");
    target.et_content = (EditText) view;
    view = finder.findRequiredView(source, R.id.btn_cp, "field 'btn_cp'");
    target.btn_cp = (Button) view;
    view = finder.findRequiredView(source, R.id.cover_img, "field 'cover_img' and method 'addDailyImg'");
    target.cover_img = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.addDailyImg();
        }
      });
    view = finder.findRequiredView(source, R.id.cpb_load, "field 'cpb_load'");
    target.cpb_load = (CircularProgressBar) view;
  }

  /**
   * Nulls exactly the fields inject assigned; listeners already attached to the views are not
   * removed.
   */
  public static void reset(PubDailyDialogFragment target) {
    target.iv_cancle = null;
    target.btn_post = null;
    target.btn_daily = null;
    target.btn_cos = null;
    target.btn_periphery = null;
    target.et_content = null;
    target.btn_cp = null;
    target.cover_img = null;
    target.cpb_load = null;
  }
}
