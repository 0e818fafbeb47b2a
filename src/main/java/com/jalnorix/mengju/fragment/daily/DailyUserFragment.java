/*
 * Shows a user's daily profile: a header with avatar, cover, counts, name and signature, above a
 * paged list of that user's dailies. requestList(0) clears the cursor and calls requestDetailData;
 * when the detail arrives it requests list page 1 and fills the header, and later pages pass the
 * last received id as a cursor. A broadcast receiver removes deleted dailies from the adapter.
 * When the viewer is the profile owner, tapping the header background opens a picker for one
 * picture and uploads it as the new cover.
 */
package com.jalnorix.mengju.fragment.daily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.SelectPictureActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.DailyUserAdapter;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.base.BaseHaveHeaderListFfragment;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.response.DailyUserInfoResponse;
import com.jalnorix.mengju.connector.response.DailyUserListResponse;
import com.jalnorix.mengju.connector.response.UploadHeadImageResponse;
import com.jalnorix.mengju.dialog.CommonDialog;
import com.jalnorix.mengju.dialog.DialogHelper;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 小萌剧详情
 */
public class DailyUserFragment extends BaseHaveHeaderListFfragment {

    /**
     * Links the picker launch in changeUserBg to the result handled in onActivityResult.
     */
    private static final int REQUEST_CODE = 1453;

    @Bind(R.id.adv_daily_user_bg)
    SimpleDraweeView adv_daily_user_bg;
    @Bind(R.id.tv_daily_num)
    TextView tv_daily_num;
    @Bind(R.id.tv_like_num)
    TextView tv_like_num;
    @Bind(R.id.tv_guess_num)
    TextView tv_guess_num;
    @Bind(R.id.ll_bg)
    LinearLayout ll_bg;
    @Bind(R.id.adv_daily_user_avatar)
    SimpleDraweeView adv_daily_user_avatar;
    @Bind(R.id.tv_name)
    TextView tv_name;
    @Bind(R.id.tv_des)
    TextView tv_des;

    /**
     * Set in onCreate by casting the host, so the fragment only works inside a UserInfoActivity;
     * any other host throws ClassCastException there.
     */
    private UserInfoActivity mActivity;
    /**
     * 小萌剧ID
     */
    private String dailyId;
    /**
     * Read from the launching intent, false when absent, and only passed on to the adapter.
     */
    private boolean isList;
    /**
     * Paging cursor: empty for the first page, then the id of the last item received.
     */
    private String lastId = "";
    private BroadcastReceiver deleteDailyReciver;
    /**
     * Created in initHeaderView, so it stays null until the header exists; the delete receiver
     * checks for that.
     */
    private DailyUserAdapter mAdapter;
    private RelativeLayout rl_title;
    /**
     * 是否是自己看自己
     */
    private boolean isSelf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the host's title; this fragment's layout has its own title bar, whose back button
        // is wired in onCreateView.
        mActivity = (UserInfoActivity) getActivity();
        mActivity.setActivityTitleGone();
        dailyId = mActivity.getIntent().getStringExtra("dailyId");
        Logger.d("dailyId" + dailyId);
        isList = mActivity.getIntent().getBooleanExtra("isList", false);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_daily_user;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroy.
        initReceiver();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
        view.findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.closeActivity();
            }
        });
        // Binds the fragment view; initHeaderView binds the header as well, and onDestroyView
        // undoes both with one unbind.
        ButterKnife.bind(this, view);
        return view;
    }

    private void initReceiver() {
        deleteDailyReciver = UiUtils.registerReceiver(mActivity, AppConfig.APP_DELETE_DAILY, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                if (mAdapter != null) {
                    String deleteId = intent.getStringExtra("dailyId");
                    // Stops at the first item whose id matches, so one broadcast removes at most
                    // one entry.
                    for (DailyUserListResponse.DailyUserList info : mAdapter.getData()) {
                        if (info.id.equals(deleteId)) {
                            int index = mAdapter.getData().indexOf(info);
                            mAdapter.removeByPosition(index);
                            // The views may already be unbound and null; the count shown comes
                            // from the logged-in user, not from the detail response.
                            if (tv_daily_num != null) {
                                tv_daily_num.setText(MyApplication.getInstance().getLoginUser().dailyCount);
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void requestDetailData() {
        // Success needs code 1 and non-null data; only then is list page 1 requested and the
        // header filled, so list loading depends on this call. Any other reply, or a network
        // failure, sets the empty layout to error type 1.
        MainFactory.getInstance().getDailyUserInfo(dailyId, new Callback<DailyUserInfoResponse>() {
            @Override
            public void success(DailyUserInfoResponse response, Response response2) {
                if (response != null && 1 == response.code && response.data != null) {
                    BaseFragment.mState = 1;
                    mAdapter.setState(1);
                    requestList(1);

                    loadHeaderFinish(response);
                } else {
                    mEmptyLayout.setErrorType(1);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mEmptyLayout.setErrorType(1);
            }
        });
    }

    private void loadHeaderFinish(DailyUserInfoResponse response) {
        // isSelf is set before the view check below, so it is set even when the views are gone. It
        // is true only when someone is logged in and that uid equals the profile id as text, e.g.
        // uid "42" and data.id 42.
        if (MyApplication.getInstance().isLogin()) {
            String uid = MyApplication.getInstance().getLoginUser().uid;
            System.out.println("uid=" + uid + "response.data.id=" + response.data.id);
            if (uid.equals("" + response.data.id)) {
                isSelf = true;
            } else {
                isSelf = false;
            }
        } else {
            isSelf = false;
        }
        // The response can arrive after onDestroyView has nulled the views, so nothing is drawn
        // then.
        if (tv_daily_num == null) {
            return;
        }
        FrescoHelper.displayImage2Cir(adv_daily_user_avatar, response.data.avatar, true);
        // Builds the cover address from half the screen width, e.g. 540f on a 1080-pixel-wide
        // screen.
        String url = StringUtils.getScalePicture(response.data.coverImage, StringUtils.getScreenWidth() / 2f);
        Logger.d("response.data.coverImage=" + response.data.coverImage);
        Logger.d("url=" + url);
        FrescoHelper.displaySplash(adv_daily_user_bg, url);
        // Appending "" turns each count into text before it is set.
        tv_daily_num.setText(response.data.dailyCount + "");
        tv_guess_num.setText(response.data.guessPass + "");
        tv_like_num.setText(response.data.likedNum + "");
        tv_name.setText(response.data.nickname);
        tv_des.setText(response.data.signature);
    }

    @Override
    protected View initHeaderView() {
        // The adapter is made here, where isList and mActivity are already set by onCreate.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_daily_user, null);
        ButterKnife.bind(this, headerView);
        mAdapter = new DailyUserAdapter(isList, mActivity);
        return headerView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns chosen paths in the "pics" extra; only the first is uploaded, in line
        // with the maxSize of 1 set in changeUserBg.
        switch (requestCode) {
            case REQUEST_CODE:
                // no data when the picture selection was cancelled
                if (data == null) {
                    break;
                }
                String[] pics = data.getStringArrayExtra("pics");
                if (pics != null && pics.length > 0) {
                    uploadDailyUserBg(pics[0]);
                }
                break;

            default:
                break;
        }
    }

    public void uploadDailyUserBg(final String path) {
        showWaitDialog("正在更改用户背景");
        // Fetches an upload token first and flatMaps it into the upload; a token reply without
        // code 1 hides the wait dialog and shows a network-error toast instead of uploading.
        MainFactory.getInstance().getAtk().flatMap(new Func1<AtkInfo, Observable<UploadHeadImageResponse>>() {
            @Override
            public Observable<UploadHeadImageResponse> call(AtkInfo atkInfo) {
                Observable<UploadHeadImageResponse> observable = null;
                if (atkInfo != null && 1 == atkInfo.code) {
                    String mimeType = "image/jpg";
                    TypedFile file = new TypedFile(mimeType, new File(path));
                    observable = MainFactory.getInstance().uploadDailyUserBg(atkInfo.atk, file);
                } else {
                    hideWaitDialog();
                    UiUtils.toast(mActivity, R.string.network_error);
                }
                return observable;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UploadHeadImageResponse>() {
            @Override
            public void onCompleted() {
                hideWaitDialog();
            }

            @Override
            public void onError(Throwable e) {
                hideWaitDialog();
                UiUtils.toast(mActivity, R.string.network_error_try);
            }

            @Override
            public void onNext(UploadHeadImageResponse response) {
                hideWaitDialog();
                if (response != null && 1 == response.code) {
                    // response.data is the new cover's image address, shown right away without
                    // reloading the header.
                    FrescoHelper.displayImageview(adv_daily_user_bg, response.data, false, 0);
                    UiUtils.toast(mActivity, "更改成功！");
                } else {
                    UiUtils.toast(mActivity, "网络错误，请重试！");
                }
            }
        });
    }

    @OnClick(R.id.ll_bg)
    public void changeUserBg() {
        // Only the owner, as decided in loadHeaderFinish, gets the confirm dialog; for anyone
        // else, or before the detail has loaded, the tap does nothing.
        if (isSelf) {
            CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
            dialog.setMessage(R.string.is_change_daily_bg);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), SelectPictureActivity.class);
                    // Asks the picker for a single picture, the one uploaded in onActivityResult.
                    intent.putExtra("maxSize", 1);
                    startActivityForResult(intent, REQUEST_CODE);
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(R.string.cancle, null);
            dialog.show();
        }
    }

    @Override
    protected RelativeLayout getTitleLayout() {
        // rl_title is looked up in onCreateView, so this is null before the view exists.
        return rl_title;
    }

    @Override
    protected boolean getIsTitleTrans() {
        return true;
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return mAdapter;
    }

    @Override
    public void requestList(int page) {
        // Page 0 is a refresh: it clears the cursor, calls the base class's setCurrrentPage and
        // reloads the detail, whose success then requests page 1, so page 0 fetches no list items
        // itself.
        if (page == 0) {
            lastId = "";
            super.setCurrrentPage();
            requestDetailData();
        } else {
            MainFactory.getInstance().getDailyUserList(dailyId, lastId, new Callback<DailyUserListResponse>() {
                @Override
                public void success(DailyUserListResponse response, Response response2) {
                    if (response != null && 1 == response.code) {
                        // Sets the empty layout to type 4 before handing the items to the base
                        // class.
                        mEmptyLayout.setErrorType(4);
                        // The cursor only moves when more than one item comes back; with a single
                        // item, e.g. [a], lastId keeps its previous value.
                        if (response.data.size() > 1)
                            lastId = response.data.get(response.data.size() - 1).id;
                        executeOnLoadDataSuccess(response.data);
                    } else {
                        executeOnLoadDataError();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    executeOnLoadDataError();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from initReceiver against the same activity.
        UiUtils.destroyReceiver(mActivity, deleteDailyReciver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views, which is why loadHeaderFinish and the delete receiver check
        // tv_daily_num before touching the UI.
        ButterKnife.unbind(DailyUserFragment.this);
    }

}
