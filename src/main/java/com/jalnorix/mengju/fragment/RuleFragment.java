/*
 * Shows the HTML from the host intent's "rule_content" extra in a WebView and sets the host's
 * fragment title. When the extra is missing, it shows a toast instead and leaves the WebView
 * empty.
 */
package com.jalnorix.mengju.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.util.UiUtils;

public class RuleFragment extends BaseFragment {
    private UserInfoActivity mAcrivity;
    private String content;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fixes the host to UserInfoActivity, which supplies both the intent and
        // setFragmentTitle.
        mAcrivity = (UserInfoActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_rule, container, false);
        content = mAcrivity.getIntent().getStringExtra("rule_content");
        mAcrivity.setFragmentTitle("奖品和规则");
        if (content == null){
            UiUtils.toast(mAcrivity,"数据加载出错");
        }else {
            WebView webview = (WebView) view.findViewById(R.id.webview);
            // Loads the content as UTF-8 HTML with no base URL and no history URL.
            webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
        return view;
    }

}
