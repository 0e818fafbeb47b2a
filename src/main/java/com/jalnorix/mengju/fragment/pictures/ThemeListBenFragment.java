/*
 * Shows a load-more list of photos for one theme, launched with the searchTag, themeId and
 * isThemeSearch intent extras. onCreate reads those extras and sets the title, and onCreateView
 * builds the list and makes the first request. Each request goes through MainFactory or
 * MainFactory2 depending on isThemeSearch. Both paths share one Retrofit callback, which appends
 * results to the adapter, advances the lastId/lastTime cursor and switches the empty layout
 * between loading, hidden, no-data and error. A purchase-required response on an empty list shows
 * a dialog whose confirm button broadcasts the buy event and closes the activity.
 */
package com.jalnorix.mengju.fragment.pictures;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.ThemeListBenAdapter;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.dialog.CommonDialog;
import com.jalnorix.mengju.dialog.DialogHelper;
import com.jalnorix.mengju.entity.PhotosInfo;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.retrofit.MainFactory2;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.waterfall.PLALoadMoreListView;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.SearchLinearLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 本站专题查询
 */
public class ThemeListBenFragment extends BaseFragment {

    private UserInfoActivity mActivity;
    private PLALoadMoreListView mGridView;
    private ThemeListBenAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    private SearchLinearLayout searchLinearLayout;
    private String searchTag;
    private boolean isThemeSearch;
    private int themeId;
    /**
     * Together with lastId, this is the cursor of the last item received. Both start at 0, so the
     * first request asks from the start, and each qualifying success moves them to the final
     * item's id and post time.
     */
    private long lastTime = 0;
    private int lastId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be UserInfoActivity; with any other activity this cast throws
        // ClassCastException.
        mActivity = (UserInfoActivity) getActivity();
        searchTag = mActivity.getIntent().getStringExtra("searchTag");
        themeId = mActivity.getIntent().getIntExtra("themeId", 0);
        mActivity.setFragmentTitle("#" + searchTag + "#");
        // Defaults to true when the extra is absent, which selects the MainFactory theme list and
        // shows the search header.
        isThemeSearch = mActivity.getIntent().getBooleanExtra("isThemeSearch", true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_pull_to_refresh_sample, container, false);
        initView(view);
        // The loading state is set before the first request, so the screen shows progress while
        // that request is in flight.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        super.onCreateView(inflater, container, savedInstanceState);
        // Makes the first request; with the cursor still at 0/0, it fetches from the start.
        requestList(0);
        return view;
    }

    private void initView(View view) {
        mGridView = (PLALoadMoreListView) view.findViewById(R.id.list);
        mEmptyLayout = (EmptyLayout) $(view, R.id.error_layout);
        mGridView.setOnLoadMoreListener(new PLALoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Each load-more call sends the cursor left by the previous success.
                requestList(1);
            }
        });
        searchLinearLayout = new SearchLinearLayout(getActivity());
        searchLinearLayout.setHintText("搜索#" + searchTag + "#");
        searchLinearLayout.setOnKeyListener(onKeyListener);
        if (isThemeSearch) {
            // The search header appears only when isThemeSearch is true.
            mGridView.addHeaderView(searchLinearLayout);
        }
        searchLinearLayout.setOnSearchClikcListener(onKeyListener);
        mAdapter = new ThemeListBenAdapter();
        mGridView.setAdapter(mAdapter);
    }


    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            String tag = searchLinearLayout.getEditText();
            // On the key-up of Enter with accepted text, calls showThemeBen for the typed tag
            // within the same themeId, passing false.
            if (keyCode == KeyEvent.KEYCODE_ENTER && 1 == event.getAction() && StringUtils.checkEditText(tag)) {
                UiUtils.hideSoftInput(mActivity, v);
                UiUtils.showThemeBen(mActivity, tag, themeId, false);
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Both branches send themeId and the current lastId and lastTime as strings. The search branch
     * also sends searchTag unchanged, whereas ThemeListFragment strips punctuation first.
     */
    public void requestList(int page) {

        if (isThemeSearch) {
            MainFactory.getInstance().getThemeList("" + themeId, lastId + "", lastTime + "", callBack);
        } else {
            Logger.d("isThemeSearch  true=isThemeId");
            MainFactory2.getInstance().getThemeSearchList(
                    searchTag, "" + themeId, lastId + "", lastTime + "", callBack);
        }

    }

    Callback<PhotosInfo> callBack = new Callback<PhotosInfo>() {

        @Override
        public void success(PhotosInfo photosInfo, Response response) {
            // The load-more indicator is completed first, whatever the outcome.
            if (mGridView != null) {
                mGridView.onLoadMoreComplete();
            }
            if (photosInfo != null) {
                // Code 2003 shows the purchase prompt only while nothing is listed yet. A 2003
                // that arrives after items are shown falls to the last branch, and with a
                // non-empty adapter it changes nothing.
                if (0 == mAdapter.getCount() && 2003 == photosInfo.code) {
                    showExamCode(mActivity);
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                } else if (1 == photosInfo.code) {
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    // The cursor moves only when more than one item arrives. For example, 20 items
                    // set lastId and lastTime from the item at index 19, while a single item
                    // leaves them unchanged.
                    if (photosInfo.data.size() > 1) {
                        lastId = photosInfo.data.get(photosInfo.data.size() - 1).getId();
                        lastTime = photosInfo.data.get(photosInfo.data.size() - 1).getPostTime();
                    }
                    // A page of fewer than 20 items is treated as the last one; for example, 12
                    // items disable load-more and are then appended.
                    if (photosInfo.data.size() < 20) {
                        mGridView.setCanLoadMore(false);
                    }
                    mAdapter.addData(photosInfo.data);
                } else {
                    // Any other code shows no-data only when the list is empty, so a later page
                    // that fails keeps the items already shown.
                    if (mAdapter.getCount() == 0) {
                        mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                    }
                }
            } else {
                if (mAdapter.getCount() == 0) {
                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (mGridView != null) {
                mGridView.onLoadMoreComplete();
            }
            // A network failure shows the error layout only while the list is empty.
            if (mAdapter.getCount() == 0) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        }
    };

    private void showExamCode(final Context context) {
        CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(context);
        dialog.setTitle("购买");
        dialog.setMessage("您尚未购买此主题，是否购买");
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Confirm broadcasts APP_BUYTHEME_BROADCAST, which ThemeFragment's receiver turns
                // into a delayed UserInfoActivity launch, and then finishes this activity; cancel
                // only closes the dialog.
                UiUtils.sendReceiver(context, AppConfig.APP_BUYTHEME_BROADCAST);
                mActivity.finish();
            }
        });
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.show();
    }
}
