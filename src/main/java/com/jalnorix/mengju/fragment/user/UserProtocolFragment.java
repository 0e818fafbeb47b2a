package com.jalnorix.mengju.fragment.user;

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

/**
 * 用户协议。宿主必须是UserInfoActivity。
 */
public class UserProtocolFragment extends BaseFragment {
    private UserInfoActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (UserInfoActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity.setFragmentTitle("用户协议");
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        TextView tv = new TextView(mActivity);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextSize(15);
        tv.setText("注册和使用本应用即表示你同意以下约定：\n\n"
                + "1. 你发布的图片、画作、日常和评论，应当是你有权发布的内容，不得违反法律法规，不得侵犯他人的权益。\n\n"
                + "2. 请妥善保管账号和密码，账号下的操作由你本人负责。\n\n"
                + "3. 违反以上约定的内容可能被删除，相关账号可能被限制使用。\n\n"
                + "4. 我们保存你提供的账号信息和你发布的内容，只用于提供本应用的服务。");
        ScrollView scroll = new ScrollView(mActivity);
        scroll.addView(tv);
        return scroll;
    }
}
