/*
 * Lets the user change their password from inside UserInfoActivity. doSend reads the three text
 * fields and checks them locally, stopping with a toast at the first failed check. If all pass, it
 * shows a wait dialog and chains two requests: getAtk fetches a token, and that token is passed to
 * updatePassword with both passwords run through MD5Util.getMD5Str. The server reply comes back on
 * the main thread to handleUpdatePwd, which closes the host activity on success. The fragment must
 * be attached to a UserInfoActivity, because onAttach casts the host to that type.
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
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.retrofit.MainFactory2;
import com.jalnorix.mengju.util.MD5Util;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class EditPwdFragment extends BaseFragment {

    private UserInfoActivity mActivity;
    private EditText et_orp_pwd, et_new_pwd, et_ren_pwd;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if any other activity hosts this fragment. The
        // activity title is hidden because this layout draws its own title bar (tv_title and
        // rl_back).
        mActivity = (UserInfoActivity) activity;
        mActivity.setActivityTitleGone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_pwd, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ((TextView)view.findViewById(R.id.tv_title)).setText("修改密码");
        TextView commit = (TextView) view.findViewById(R.id.tv_commit);
        commit.setText("修改");
        et_orp_pwd = (EditText) view.findViewById(R.id.et_orp_pwd);
        et_new_pwd = (EditText) view.findViewById(R.id.et_new_pwd);
        et_ren_pwd = (EditText) view.findViewById(R.id.et_ren_pwd);

        // This fragment is the listener for both views, and onClick tells the two clicks apart by
        // view id.
        commit.setOnClickListener(this);
        view.findViewById(R.id.rl_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                doSend();
                break;
            case R.id.rl_back:
                // Back closes the whole host activity rather than just removing this fragment.
                mActivity.finish();
                break;
        }
    }

    /**
     * The checks run in a fixed order: all three fields non-empty, then the old password's length,
     * then the new password's length, then the two new entries matching. Only the first problem
     * found is reported.
     */
    private void doSend() {
        final String old = et_orp_pwd.getText().toString();
        final String newPwd = et_new_pwd.getText().toString();
        String newPwd2 = et_ren_pwd.getText().toString();
        if (StringUtils.isEmpty(old)) {
            UiUtils.toast(mActivity, "原密码不能为空");
            return;
        }
        if (StringUtils.isEmpty(newPwd)) {
            UiUtils.toast(mActivity, "密码不能为空");
            return;
        }
        if (StringUtils.isEmpty(newPwd2)) {
            UiUtils.toast(mActivity, "重复密码不能为空");
            return;
        }
        // Both bounds are inclusive. For example, an old password "a" (length 1) is rejected,
        // while "ab" passes.
        if (old.length() < 2 || old.length() > 18) {
            UiUtils.toast(mActivity, "原始密码长度为2-18位字符");
            return;
        }
        // The new password needs 6 to 18 characters, so "abc12" (length 5) is rejected and
        // "abc123" is accepted. The repeat field's length is not checked separately, because it
        // must equal this value.
        if (newPwd.length() < 6 || newPwd.length() > 18) {
            UiUtils.toast(mActivity, "密码长度为6-18位字符");
            return;
        }
        if (!newPwd.equals(newPwd2)) {
            UiUtils.toast(mActivity, "两次输入密码不一致");
            return;
        }

        // The dialog opens only after every check has passed, so none of the early returns above
        // can leave it showing.
        showWaitDialog(R.string.loading_edit_pwd);
        // Only these converted values go into the request; the typed plain text is not sent.
        final String oldPwd = MD5Util.getMD5Str(old);
        final String pwd = MD5Util.getMD5Str(newPwd);
        MainFactory.getInstance().getAtk()
                .flatMap(new Func1<AtkInfo, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(AtkInfo info) {
                        if (info != null && 1 == info.code) {
                            return MainFactory2.getInstance().updatePassword(info.atk, oldPwd, pwd);
                        } else {
                            hideWaitDialog();
                            UiUtils.toast(mActivity, "网络错误！");
                            // An empty stream means the subscriber receives no onNext, only
                            // onCompleted.
                            return Observable.empty();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted also runs after a successful onNext, so the dialog is hidden
                        // again; calling hideWaitDialog again here has no further visible effect.
                        hideWaitDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideWaitDialog();
                        UiUtils.toast(mActivity, "网络错误！");
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        handleUpdatePwd(baseResponse);
                    }
                });
    }

    private void handleUpdatePwd(BaseResponse response) {
        hideWaitDialog();
        // Success needs both code 1 and ret 0. If code is 1 but ret is non-zero, the server's msg
        // is shown, or the fallback text when msg is empty.
        if (response != null && 1 == response.code) {
            if (response.ret == 0) {
                UiUtils.toast(mActivity, "密码修改成功");
                mActivity.finish();
            } else {
                UiUtils.toast(mActivity, StringUtils.isEmpty(response.msg) ? "修改失败" : response.msg);
            }
        } else {
            UiUtils.toast(mActivity, "修改失败");
        }
    }
}
