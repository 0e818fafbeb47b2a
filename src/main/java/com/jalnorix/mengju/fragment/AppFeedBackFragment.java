/*
 * Feedback form hosted in UserInfoActivity, with an email field, a content field, and commit and
 * back buttons that both route to this fragment's onClick. doSubmit checks the email first and
 * then the content. It marks the first bad field with an error background, focuses it and shows a
 * toast. Only when both pass does it send them through SuperSuggestConnector, closing the activity
 * on a code 1 reply.
 */
package com.jalnorix.mengju.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.connector.SuperSuggestConnector;
import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

public class AppFeedBackFragment extends BaseFragment {
    private UserInfoActivity mAcrivity;
    private EditText et_email, et_content;
    private SuperSuggestConnector suggestConn;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast assumes the host is UserInfoActivity; any other host throws ClassCastException.
        mAcrivity = (UserInfoActivity) activity;
        mAcrivity.setActivityTitleGone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.suggest_activity, container, false);
        suggestConn = new SuperSuggestConnector(mAcrivity);
        ((TextView) view.findViewById(R.id.tv_title)).setText("反馈建议");
        TextView commit = (TextView) view.findViewById(R.id.tv_commit);
        commit.setText("提交");
        commit.setOnClickListener(this);
        et_email = (EditText) view.findViewById(R.id.et_email);
        et_content = (EditText) view.findViewById(R.id.et_content);
        // Selecting all on focus lets a rejected email be retyped at once.
        et_email.setSelectAllOnFocus(true);
        view.findViewById(R.id.rl_back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // Back closes the whole host activity, not just this fragment.
                mAcrivity.finish();
                break;
            case R.id.tv_commit:
                doSubmit();
                break;
        }
    }

    private void doSubmit() {
        String email = et_email.getText().toString();
        String content = et_content.getText().toString();
        // The content field is checked only once the email is present and well formed, so just one
        // error shows at a time.
        if (StringUtils.isEmpty(email)) {
            et_email.setBackgroundResource(R.drawable.suggest_error_layout_bg);
            et_email.requestFocus();
            UiUtils.toast(mAcrivity, "请输入邮箱");
        } else if (!StringUtils.isEmail(email)) {
            et_email.setBackgroundResource(R.drawable.suggest_error_layout_bg);
            et_email.requestFocus();
            et_email.selectAll();
            UiUtils.toast(mAcrivity, "请输入正确的email地址");
        } else {
            // A passing email gets its normal background back, which clears any earlier error
            // mark.
            et_email.setBackgroundResource(R.drawable.suggest_layout_bg);
            if (StringUtils.isEmpty(content)) {
                et_content.setBackgroundResource(R.drawable.suggest_error_layout_bg);
                et_content.requestFocus();
                UiUtils.toast(mAcrivity, "反馈内容不能为空");
            } else {
                et_content.setBackgroundResource(R.drawable.suggest_layout_bg);
                suggestConn.doSuggest(email, content, new ConnectionCallback<BaseResponse>() {
                    @Override
                    public void result(BaseResponse response) {
                        // On a null reply or any code other than 1, nothing happens: no toast
                        // appears and the form stays open.
                        if (response != null && response.code == 1) {
                            UiUtils.toast(mAcrivity, "反馈意见已经提交，感谢您的反馈！");
                            mAcrivity.finish();
                        }
                    }
                });
            }
        }
    }
}
