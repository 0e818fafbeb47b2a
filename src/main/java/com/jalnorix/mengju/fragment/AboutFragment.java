/*
 * Shows a scrollable page of plain text with a title pushed to the host activity. Subclasses
 * replace the overridable title() and text() to reuse the same page, as UserProtocolFragment does.
 */
package com.jalnorix.mengju.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.util.AppConstants;

/**
 * 关于：应用名、版本号和一句简介，一页文字。宿主必须是UserInfoActivity。
 */
public class AboutFragment extends BaseFragment {
    private UserInfoActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity type.
        mActivity = (UserInfoActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on each view creation, so the title is set again after returning from the back
        // stack.
        mActivity.setFragmentTitle(title());
        // 16 dp in pixels; at density 3.0 this gives 48.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        TextView tv = new TextView(mActivity);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextSize(15);
        tv.setText(text());
        ScrollView scroll = new ScrollView(mActivity);
        // The ScrollView wraps the text so long text, such as the protocol, can scroll.
        scroll.addView(tv);
        return scroll;
    }

    protected String title() {
        return "关于";
    }

    protected String text() {
        // Builds the text from the app label from the manifest, then the version name, a blank
        // line and the description.
        return mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager())
                + "\n版本 " + AppConstants.VERSION_NAME
                + "\n\n一个看图、画画、分享日常的图片社区：图集、画作、日常、资讯与活动。";
    }
}
