/*
 * Lists photos for a theme or for a free-text search inside UserInfoActivity, built on
 * BaseListFragment2's mListView, mEmptyLayout and load-result helpers. onAttach captures the
 * activity, onCreate reads the searchTag, themeId, isThemeID and isThemeSearch extras and
 * registers a purchase receiver, and onViewCreated adds the search header. requestList picks one
 * of three endpoints from the two flags and pages with a lastId/lastTime cursor, which page 0
 * resets. A shared Retrofit callback passes data or errors to the base class, and code 2003 opens
 * a buy dialog.
 */
package com.jalnorix.mengju.fragment.pictures;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.ThemeListAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment2;
import com.jalnorix.mengju.dialog.CommonDialog;
import com.jalnorix.mengju.dialog.DialogHelper;
import com.jalnorix.mengju.entity.PhotosInfo;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.retrofit.MainFactory2;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.SearchLinearLayout;

import retrofit.RetrofitError;
import retrofit.client.Response;
import com.jalnorix.mengju.widget.EmptyLayout;

/**
 * 本站专题查询
 */
public class ThemeListFragment extends BaseListFragment2 {

    private UserInfoActivity mActivity;
    private SearchLinearLayout searchLinearLayout;
    private String searchTag;
    private boolean isThemeSearch;
    /**
     * The cursor is sent with every request and reset to 0 whenever page 0 is requested.
     */
    private int lastId = 0;
    private long lastTime = 0;
    private int themeId;
    /**
     * Read from the extra named isThemeID and false when that extra is absent; it matters only
     * when isThemeSearch is false.
     */
    private boolean isThemeId;

    private BroadcastReceiver buyThemeRecciver;
    /**
     * Serves only as the Handler message id that links the receiver to handleMessage.
     */
    private int buyTheme = 1200;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here because onAttach runs before onCreate, which reads the intent extras through
        // mActivity.
        mActivity = (UserInfoActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchTag = mActivity.getIntent().getStringExtra("searchTag");
        themeId = mActivity.getIntent().getIntExtra("themeId", 0);
        isThemeId = mActivity.getIntent().getBooleanExtra("isThemeID", false);
        isThemeSearch = mActivity.getIntent().getBooleanExtra("isThemeSearch", true);
        mActivity.setFragmentTitle("#" + searchTag + "#");
        // Registered in onCreate and released in onDestroy, so the receiver outlives any single
        // view of this fragment.
        initReceiver();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchLinearLayout = new SearchLinearLayout(getActivity());
        if (isThemeSearch) {
            mListView.addHeaderView(searchLinearLayout);
        }
        searchLinearLayout.setHintText("搜索#" + searchTag + "#");
        searchLinearLayout.setOnSearchClikcListener(onKeyListener);
    }

    private void initReceiver() {
        // Listens for APP_BUYTHEME_WITH_NORMAL_BROADCAST; 500 ms after each broadcast,
        // handleMessage opens UserInfoActivity with display type 9, just as ThemeFragment does for
        // its own broadcast.
        buyThemeRecciver = UiUtils.registerReceiver(mActivity, AppConfig.APP_BUYTHEME_WITH_NORMAL_BROADCAST, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                handler.sendEmptyMessageDelayed(buyTheme, 500);
            }
        });
    }

    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (buyTheme == msg.what) {
                Intent intent = new Intent(mActivity, UserInfoActivity.class);
                intent.putExtra("USER_INFO_DISPLAY_TYPE", 9);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom, R.anim.umeng_socialize_fade_out);
            }
        }

        ;
    };

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            String tag = searchLinearLayout.getEditText();
            if (keyCode == KeyEvent.KEYCODE_ENTER && 1 == event.getAction() && StringUtils.checkEditText(tag)) {
                UiUtils.hideSoftInput(mActivity, v);
                // On the key-up of Enter with accepted text, opens the search list for the typed
                // tag within this themeId, with the flags true and false.
                UiUtils.showSearchList(mActivity, tag, themeId, true, false);
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    public BaseListAdapter getListAdapter() {
        // Supplies the adapter that BaseListFragment2 asks for; a new instance is created on each
        // call.
        return new ThemeListAdapter();
    }

    @Override
    public void requestList(int page) {
        // Page 0 is a refresh: the cursor goes back to 0/0 and super.setCurrrentPage() is called
        // before the request.
        if (page == 0) {
            lastId = 0;
            lastTime = 0;
            super.setCurrrentPage();
        }
        // Builds the key from searchTag: each space becomes //%20, and full-width commas, tildes,
        // commas, slashes, semicolons and full-width periods are removed. For example, "a b,c"
        // becomes "a//%20bc". A null searchTag makes this throw NullPointerException.
        String searchKey = searchTag
                .replace(" ", "//%20")
                .replace("，", "")
                .replace("~", "")
                .replace(",", "")
                .replace("/", "")
                .replace(";", "")
                .replace("。","");
        // isThemeSearch takes precedence and fetches the theme list by id only. Otherwise,
        // isThemeId chooses a keyword search within themeId, and if neither flag is set, a keyword
        // search across all themes.
        if (isThemeSearch) {
            Logger.d("!isThemeSearch");
            MainFactory.getInstance().getThemeList("" + themeId, lastId + "", lastTime + "", callBack);
        } else if (isThemeId) {
            Logger.d("isThemeSearch  true=isThemeId");
            MainFactory2.getInstance().getThemeSearchList(
                    searchKey, "" + themeId, lastId + "", lastTime + "", callBack);
        } else {
            Logger.d("isThemeSearch  false=isThemeId");
            MainFactory2.getInstance().getThemeAllSearchList
                    (searchKey, lastId + "", lastTime + "", callBack);
        }

    }

    retrofit.Callback<PhotosInfo> callBack = new retrofit.Callback<PhotosInfo>() {
        @Override
        public void success(PhotosInfo photosInfo, Response response) {
            // The refresh indicator is finished on every success callback, before the body is
            // checked.
            mListView.setRefreshSuccess("加载成功");
            if (photosInfo != null) {
                // Unlike ThemeListBenFragment, code 2003 brings up the purchase prompt even when
                // items are already listed.
                if (2003 == photosInfo.code) {
                    showExamCode(mActivity);
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                } else if (1 == photosInfo.code) {
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    // The cursor advances only when more than one item arrives. lastTime is
                    // updated only in isThemeId mode, so the other modes keep their current
                    // lastTime, which is 0 after a refresh.
                    if (photosInfo.data.size() > 1) {
                        lastId = photosInfo.data.get(photosInfo.data.size() - 1).getId();
                        if (isThemeId) {
                            lastTime = photosInfo.data.get(photosInfo.data.size() - 1).getPostTime();
                        }
                    }
                    executeOnLoadDataSuccess(photosInfo.data);


                } else {
                    // Other codes, a null body and a network failure all end in
                    // executeOnLoadDataError.
                    executeOnLoadDataError();
                }
            } else {
                executeOnLoadDataError();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            executeOnLoadDataError();
        }
    };


    private void showExamCode(final Context context) {
        CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(context);
        dialog.setTitle("购买");
        dialog.setMessage(R.string.buy_theme);

        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Confirm broadcasts APP_BUYTHEME_BROADCAST, the action ThemeFragment listens for,
                // and then finishes the host activity.
                UiUtils.sendReceiver(context, AppConfig.APP_BUYTHEME_BROADCAST);
                mActivity.finish();

            }
        });
        dialog.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration that initReceiver makes during onCreate.
        UiUtils.destroyReceiver(mActivity, buyThemeRecciver);
    }
}
