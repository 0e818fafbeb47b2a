/*
 * Collects an email address and feedback text, checks both locally, and then sends them through
 * two chained network requests. The first request fetches a token object. The second posts the
 * feedback with a signed timestamp. The host must be a UserInfoActivity. It is cast on attach and
 * then used for toasts, for hiding its title and for finishing the screen on back or on a
 * successful submission. A wait dialog is shown before the chain starts and is hidden in each
 * subscriber callback, or when the token result is rejected.
 */
package com.jalnorix.mengju.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.retrofit.MainFactory2;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.MD5Util;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class FeedBackFragment extends BaseFragment {
    /**
     * Host activity captured in onAttach; any other host class makes the cast there throw
     * ClassCastException.
     */
    private UserInfoActivity mActivity;
    private EditText et_email, et_content;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The cast is done before the views exist, so click handlers and the submit chain can rely
        // on mActivity.
        mActivity = (UserInfoActivity) context;
        mActivity.setActivityTitleGone();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The EditTexts found below are kept in fields that doSubmit reads later.
        final View inflate = inflater.inflate(R.layout.activity_suggest, container, false);

        ((TextView) inflate.findViewById(R.id.tv_title)).setText("反馈建议");
        final TextView tv_commit = (TextView) inflate.findViewById(R.id.tv_commit);

        tv_commit.setText("提交");
        // The fragment handles both the commit and back clicks itself, and onClick tells them
        // apart by view id.
        tv_commit.setOnClickListener(this);


        et_email = (EditText) inflate.findViewById(R.id.et_email);
        et_content = (EditText) inflate.findViewById(R.id.et_content);
        // Selecting all on focus lets the user replace a rejected email by typing straight over
        // it.
        et_email.setSelectAllOnFocus(true);

        inflate.findViewById(R.id.rl_back).setOnClickListener(this);

        return inflate;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                mActivity.finish();
                break;
            case R.id.tv_commit:
                doSubmit();
                break;

        }
    }

    /**
     * Checks stop at the first failing field: empty email, then malformed email, then empty
     * content. Each failure marks that field with the error background, focuses it and shows a
     * toast, and no request is made.
     */
    private void doSubmit() {
        String email = et_email.getText().toString();
        String content = et_content.getText().toString();
        if (StringUtils.isEmpty(email)) {
            et_email.setBackgroundResource(R.drawable.suggest_error_layout_bg);
            et_email.requestFocus();
            UiUtils.toast(mActivity, "请输入邮箱");
        } else if (!StringUtils.isEmail(email)) {
            et_email.setBackgroundResource(R.drawable.suggest_error_layout_bg);
            et_email.requestFocus();
            et_email.selectAll();
            UiUtils.toast(mActivity, "请输入正确的email地址");
        } else {
            // A field that passes gets the normal background back, so an earlier error mark clears
            // once the input is fixed.
            et_email.setBackgroundResource(R.drawable.suggest_layout_bg);
            if (StringUtils.isEmpty(content)) {
                et_content.setBackgroundResource(R.drawable.suggest_error_layout_bg);
                et_content.requestFocus();
                UiUtils.toast(mActivity, "反馈内容不能为空");
            } else {
                et_content.setBackgroundResource(R.drawable.suggest_layout_bg);
                showWaitDialog("正在提交反馈！");

                // getAtk runs first, and flatMap feeds its result into the feedback call, so the
                // second request only starts after the first one emits.
                Observable<BaseResponse> observable = MainFactory.getInstance().getAtk()
                        .flatMap(new Func1<AtkInfo, Observable<BaseResponse>>() {
                            @Override
                            public Observable<BaseResponse> call(AtkInfo atkInfo) {
                                Observable<BaseResponse> observable = null;
                                // Only a non-null result with code 1 is a usable token; otherwise
                                // the dialog is closed and an error toast is shown here.
                                if (atkInfo != null && 1 == atkInfo.code) {
                                    // Seconds rather than milliseconds, e.g. 12345678 ms becomes
                                    // 12345.
                                    long timestamp = System.currentTimeMillis() / 1000;
                                    // The signature input is the email, then the timestamp, then
                                    // the app key, all concatenated. The same timestamp is sent as
                                    // a string with the request.
                                    String str1 = email + timestamp + AppConfig.APP_MD5_KEY;
                                    String sign = MD5Util.md5(str1);


                                    // The device field joins the model and the OS release with a
                                    // hyphen.
                                    observable = MainFactory2.getInstance().feedBack(atkInfo.atk, email, content, timestamp + "", sign, AppConstants.VERSION_NAME, Build.MODEL + "-" + Build.VERSION.RELEASE);

                                } else {
                                    hideWaitDialog();
                                    UiUtils.toast(mActivity, "网络错误！");
                                }
                                return observable;
                            }
                        });

                // Only delivery is moved to the main thread, so the callbacks can touch the dialog
                // and show toasts; no subscribeOn is set here.
                observable.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BaseResponse>() {
                            @Override
                            public void onCompleted() {
                                hideWaitDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideWaitDialog();
                                UiUtils.toast(mActivity, "网络错误！");
                            }

                            @Override
                            public void onNext(BaseResponse response) {
                                hideWaitDialog();
                                // Success needs a non-null response with code 1, and then the host
                                // activity finishes, which closes this screen.
                                if (response != null && response.code == 1) {
                                    UiUtils.toast(mActivity, "反馈意见已经提交，感谢您的反馈！");
                                    mActivity.finish();
                                } else {
                                    UiUtils.toast(mActivity, "请重试！");
                                }
                            }
                        });

            }
        }
    }
}
