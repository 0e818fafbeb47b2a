/*
 * Loads the user's mailing address into three edit fields and sends edits back to the server.
 * While loading, the EmptyLayout shows a spinner; getAddress then either fills the fields and
 * hides the layout, or shows the error state. Submitting validates the fields locally and shows a
 * wait dialog. It then fetches an atk token and passes it with the three values to
 * updateUserAddress. The reply is handled on the main thread by hadleUpdateAddress, which finishes
 * the host activity on success.
 */
package com.jalnorix.mengju.fragment.user;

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
import com.jalnorix.mengju.entity.AddressInfo;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 用户收件地址
 */
public class UserAddressFragment extends BaseFragment {
    private EditText adres_name;
    private EditText adres_adres;
    private EditText adres_phone;
    private UserInfoActivity mActivity;
    private EmptyLayout mEmptyLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be UserInfoActivity, or attaching throws
        // ClassCastException. The activity's own title is hidden because this layout carries its
        // own title bar, filled in initView.
        mActivity = (UserInfoActivity) activity;
        mActivity.setActivityTitleGone();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_address, container, false);
        initView(view);
        // Set after initView has bound mEmptyLayout and before the request starts, so the loading
        // state covers the form until a reply arrives.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        initData();
        return view;
    }

    private void initData() {
        MainFactory.getInstance().getAddress(new Callback<AddressInfo>() {
            @Override
            public void success(AddressInfo addressInfo, Response response) {
                // A reply counts as loaded only when it is non-null and its code is 1. Anything
                // else leaves the fields empty and shows the error layout, without a toast.
                if (null != addressInfo && 1 == addressInfo.code) {
                    adres_name.setText(addressInfo.data.addressee);
                    adres_adres.setText(addressInfo.data.address);
                    adres_phone.setText(addressInfo.data.phone);
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A transport failure toasts and then shows the same error layout as a rejected
                // reply.
                UiUtils.toast(mActivity, "网络出错！");
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        });
    }


    private void initView(View view) {
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText("收件地址");
        TextView commit = (TextView) view.findViewById(R.id.tv_commit);
        commit.setText("更新");

        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.empty);
        adres_name = (EditText) view.findViewById(R.id.et_adrs_name);
        adres_adres = (EditText) view.findViewById(R.id.et_adrs_adrs);
        adres_phone = (EditText) view.findViewById(R.id.et_adrs_phone);

        // Both the update button and the back area route their clicks to this fragment's onClick.
        commit.setOnClickListener(this);
        view.findViewById(R.id.rl_back).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_commit) {
            doSend();
        } else if (id == R.id.rl_back) {
            mActivity.finish();
        }
    }

    private void doSend() {
        // Values are read once into finals so the inner flatMap function can capture them.
        final String name = adres_name.getText().toString();
        final String address = adres_adres.getText().toString();
        final String phone = adres_phone.getText().toString();
        // Checks run in order and stop at the first failure, emptiness first and then lengths. For
        // example, name "Li" (2 characters) passes, an address of "Road 5" (6) passes, and "Road"
        // (4) is rejected. The phone is checked only for being non-empty.
        if (StringUtils.isEmpty(name)) {
            UiUtils.toast(mActivity, "用户名不能为空");
        } else if (StringUtils.isEmpty(address)) {
            UiUtils.toast(mActivity, "地址不能为空");
        } else if (StringUtils.isEmpty(phone)) {
            UiUtils.toast(mActivity, "手机号码不能为空");
        } else if (!(name.length() >= 2 && name.length() <= 18)) {
            UiUtils.toast(mActivity, "用户名长度为2-18位字符");
        } else if (!(address.length() >= 6 && address.length() <= 18)) {
            UiUtils.toast(mActivity, "地址长度为6-18位字符");
        } else {
            showWaitDialog(R.string.address_update);
            MainFactory.getInstance()
                    .getAtk()
                    .flatMap(new Func1<AtkInfo, Observable<BaseResponse>>() {
                        @Override
                        public Observable<BaseResponse> call(AtkInfo atkInfo) {
                            if (null != atkInfo && 1 == atkInfo.code) {
                                return MainFactory.getInstance().updateUserAddress(atkInfo.atk, name, address, phone);
                            } else {
                                // A null token response or a code other than 1 ends the chain with
                                // an empty Observable, so onNext never runs. This branch sits
                                // before the observeOn switch, so it runs on whichever thread
                                // getAtk emits on.
                                hideWaitDialog();
                                UiUtils.toast(mActivity, "网络异常！");
                                return Observable.empty();
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {
                            hideWaitDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideWaitDialog();
                            UiUtils.toast(mActivity, "网络异常！");
                        }

                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            // Whether the update succeeded or the server refused it is decided in
                            // hadleUpdateAddress, which also hides the dialog.
                            hadleUpdateAddress(baseResponse);
                        }
                    });
        }
    }

    private void hadleUpdateAddress(BaseResponse response) {
        hideWaitDialog();
        if (null != response) {
            // Code 1 means the update was accepted and the screen closes. Otherwise the server's
            // msg is shown, or 修改失败 when msg is empty.
            if (1 == response.code) {
                UiUtils.toast(mActivity, "用户地址修改成功！");
                mActivity.finish();
            } else {
                UiUtils.toast(mActivity, StringUtils.isEmpty(response.msg)?"修改失败":response.msg);
            }
        } else {
            UiUtils.toast(mActivity, "修改失败");
        }
    }
}
