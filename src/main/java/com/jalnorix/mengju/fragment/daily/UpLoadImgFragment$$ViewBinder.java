/*
 * Connects the fragment's annotated view fields to the views of its inflated layout, and later
 * clears them. bind looks up each id in source, casts the view to the field's type and stores it
 * on the target. The six daily-type buttons also get a click listener that passes the tapped
 * button to selectDailyType. unbind sets the same fourteen fields back to null, so it must run
 * after bind and once the views are no longer needed.
 */
package com.jalnorix.mengju.fragment.daily;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalnorix.mengju.R;

/**
 * The type parameter lets one binder serve UpLoadImgFragment or any subclass of it, because it
 * only touches fields declared on that class.
 */
public class UpLoadImgFragment$$ViewBinder<T extends UpLoadImgFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup pairs findRequiredView with castView. The quoted description names the field, so
    // a missing id or a view of the wrong class fails with an error naming that field instead of
    // leaving it null.
    view = finder.findRequiredView(source, R.id.rl_back, "field 'rl_back'");
    target.rl_back = finder.<RelativeLayout>castView(view, R.id.rl_back, "field 'rl_back'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleTv'");
    target.titleTv = finder.<TextView>castView(view, R.id.tv_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.tv_commit, "field 'commit'");
    target.commit = finder.<TextView>castView(view, R.id.tv_commit, "field 'commit'");
    view = finder.findRequiredView(source, R.id.rl_right, "field 'rlRight'");
    target.rlRight = finder.<RelativeLayout>castView(view, R.id.rl_right, "field 'rlRight'");
    view = finder.findRequiredView(source, R.id.et_content, "field 'mContent'");
    target.mContent = finder.<EditText>castView(view, R.id.et_content, "field 'mContent'");
    view = finder.findRequiredView(source, R.id.tag_daily_daily, "field 'tagDailyDaily' and method 'selectDailyType'");
    target.tagDailyDaily = finder.<Button>castView(view, R.id.tag_daily_daily, "field 'tagDailyDaily'");
    // DebouncingOnClickListener suppresses rapid repeated taps, so a quick double tap reaches
    // selectDailyType once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam converts the clicked View into the Button that selectDailyType takes. The
        // method names and indexes are only used to build the error message if that cast fails.
        target.selectDailyType(finder.<Button>castParam(p0, "doClick", 0, "selectDailyType", 0));
      }
    });
    // The remaining tag buttons repeat the same pattern and share one handler, which tells them
    // apart by the Button it receives.
    view = finder.findRequiredView(source, R.id.tag_daily_tu, "field 'tagDailyTu' and method 'selectDailyType'");
    target.tagDailyTu = finder.<Button>castView(view, R.id.tag_daily_tu, "field 'tagDailyTu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectDailyType(finder.<Button>castParam(p0, "doClick", 0, "selectDailyType", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.tag_daily_fan, "field 'tagDailyFan' and method 'selectDailyType'");
    target.tagDailyFan = finder.<Button>castView(view, R.id.tag_daily_fan, "field 'tagDailyFan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectDailyType(finder.<Button>castParam(p0, "doClick", 0, "selectDailyType", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.tag_daily_cos, "field 'tagDailyCos' and method 'selectDailyType'");
    target.tagDailyCos = finder.<Button>castView(view, R.id.tag_daily_cos, "field 'tagDailyCos'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectDailyType(finder.<Button>castParam(p0, "doClick", 0, "selectDailyType", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.tag_daily_periphery, "field 'tagDailyPeriphery' and method 'selectDailyType'");
    target.tagDailyPeriphery = finder.<Button>castView(view, R.id.tag_daily_periphery, "field 'tagDailyPeriphery'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectDailyType(finder.<Button>castParam(p0, "doClick", 0, "selectDailyType", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.tag_daily_cp, "field 'tagDailyCp' and method 'selectDailyType'");
    target.tagDailyCp = finder.<Button>castView(view, R.id.tag_daily_cp, "field 'tagDailyCp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectDailyType(finder.<Button>castParam(p0, "doClick", 0, "selectDailyType", 0));
      }
    });
    // These last three views get no handlers here; the fragment wires iv_upload_add through its
    // own onClick.
    view = finder.findRequiredView(source, R.id.iv_upload, "field 'iv_upload'");
    target.iv_upload = finder.<ImageView>castView(view, R.id.iv_upload, "field 'iv_upload'");
    view = finder.findRequiredView(source, R.id.iv_upload_add, "field 'iv_upload_add'");
    target.iv_upload_add = finder.<ImageView>castView(view, R.id.iv_upload_add, "field 'iv_upload_add'");
    view = finder.findRequiredView(source, R.id.ll_daily_type, "field 'll_daily_type'");
    target.ll_daily_type = finder.<LinearLayout>castView(view, R.id.ll_daily_type, "field 'll_daily_type'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field drops the fragment's references to the old view tree. Any use of
    // these fields after unbind will find null.
    target.rl_back = null;
    target.titleTv = null;
    target.commit = null;
    target.rlRight = null;
    target.mContent = null;
    target.tagDailyDaily = null;
    target.tagDailyTu = null;
    target.tagDailyFan = null;
    target.tagDailyCos = null;
    target.tagDailyPeriphery = null;
    target.tagDailyCp = null;
    target.iv_upload = null;
    target.iv_upload_add = null;
    target.ll_daily_type = null;
  }
}
