/*
 * Shows the default interest-tag grid inside HomeActivity, with a search box added as the grid
 * header. onCreateView builds the views, registers a purchase broadcast receiver and calls
 * lazyLoad, which fetches the tags through HttpClient only once the view is ready, visible and not
 * yet loaded. The cache-aware callback refills the shared datas list that ThemeAdapter reads, then
 * hides the loading layout. Tapping a tag opens its theme list, and every tag type other than 1
 * requires login first. The purchase broadcast opens UserInfoActivity after a short delay.
 */
package com.jalnorix.mengju.fragment.pictures;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.HomeActivity;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.ThemeAdapter;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.ThemeResponse;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.HeaderFooterGridView;
import com.jalnorix.mengju.widget.SearchLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣标签
 */

public class ThemeFragment extends BaseFragment {
    private HomeActivity context;
    /**
     * The same list instance is handed to ThemeAdapter in initView, so getTagData clears and
     * refills it in place rather than assigning a new list, and the grid sees the change after
     * notifyDataSetChanged.
     */
    public List<ThemeResponse.ThemeInfo> datas = null;
    private ThemeAdapter mThemeAdapter;
    private HeaderFooterGridView tag_list;
    /**
     * Static, so it always refers to the layout from the most recent initView; the retry click and
     * getTagData both switch it between loading and hidden.
     */
    private static EmptyLayout mEmptyView;
    private SearchLinearLayout searchLinearLayout;
    private View mView;
    /**
     * Cleared only when a response with non-null data arrives, so a failed or empty load leaves
     * lazyLoad free to fetch again.
     */
    private boolean isFirst = true;

    private BroadcastReceiver buyThemeReceiver;
    /**
     * Serves only as the Handler message id that links the broadcast receiver to handleMessage.
     */
    private int buyTheme = 1206;
    /**
     * Set only after initView and initReceiver, so lazyLoad cannot reach getTagData before
     * tag_list, mEmptyView and the adapter exist.
     */
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (HomeActivity) getActivity();
        mView = View.inflate(context, R.layout.fragment_theme, null);
        // A fresh list is created for each view; it must exist before initView, because the
        // adapter is built over it.
        datas = new ArrayList<ThemeResponse.ThemeInfo>();
        isFirst = true;
        initView();
        initReceiver();
        isPrepared = true;
        lazyLoad();
        setTagListener();
        return mView;
    }


    private void initReceiver() {
        // Registered once per created view and removed in onDestroyView, so the receiver's
        // lifetime matches the view's.
        buyThemeReceiver = UiUtils.registerReceiver(context, AppConfig.APP_BUYTHEME_BROADCAST, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                // Defers the launch by 500 ms through the handler; handleMessage starts the
                // activity only for messages whose what equals buyTheme.
                handler.sendEmptyMessageDelayed(buyTheme, 500);
            }
        });
    }

    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (buyTheme == msg.what) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                // ThemeListFragment's handler uses the same extra key with the same value 9.
                intent.putExtra("USER_INFO_DISPLAY_TYPE", 9);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom, R.anim.umeng_socialize_fade_out);
            }
        }

        ;
    };

    @Override
    protected void lazyLoad() {
        // Returns early unless all three conditions hold: the view is built, the inherited
        // isVisible flag is set, and the tags are not yet loaded. For example, when the fragment
        // becomes visible again after a successful load, isFirst is false and nothing is fetched.
        if (!isPrepared || !isVisible || !isFirst) {
            return;
        }
        getTagData();
    }

    @SuppressLint("NewApi")
    private void initView() {
        tag_list = (HeaderFooterGridView) mView.findViewById(R.id.gv_list);
        mEmptyView = (EmptyLayout) mView.findViewById(R.id.error_layout);
        // Starts in the loading state, and clicking the layout retries getTagData, which gives a
        // manual reload besides lazyLoad.
        mEmptyView.setErrorType(EmptyLayout.NETWORK_LOADING);
        mEmptyView.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getTagData();
            }
        });

        searchLinearLayout = new SearchLinearLayout(getActivity());
        // The search box becomes the grid's header and is added before setAdapter.
        tag_list.addHeaderView(searchLinearLayout);

        mThemeAdapter = new ThemeAdapter(context, datas);
        tag_list.setAdapter(mThemeAdapter);
        searchLinearLayout.setHintText("搜索全部");
        searchLinearLayout.setOnSearchClikcListener(onKeyListener);
    }

    private android.view.View.OnKeyListener onKeyListener = new android.view.View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            String tag = searchLinearLayout.getEditText();
            // Acts only on the key-up (action 1) of Enter, and only when StringUtils.checkEditText
            // accepts the text. It searches with theme id 0 and both flags false, unlike
            // showThemeList. Returning false for every other key leaves the event unconsumed.
            if (keyCode == KeyEvent.KEYCODE_ENTER && 1 == event.getAction() && StringUtils.checkEditText(tag)) {
                UiUtils.hideSoftInput(context, v);
                UiUtils.showSearchList(getActivity(), tag, 0, false, false);
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * 获取默认标签数据
     */
    private void getTagData() {
        mEmptyView.setErrorType(EmptyLayout.NETWORK_LOADING);
        HttpClient.getInstance().getTagDefault(new CacheCallback<ThemeResponse>() {


            @Override
            public void result(ThemeResponse response, boolean isCacheData) {
                // A null response or null data is ignored, which leaves the loading layout visible
                // and isFirst true. Cached and network results are handled alike: each call
                // replaces the whole list.
                if (response == null || response.data == null) return;
                isFirst = false;
                datas.clear();
                datas.addAll(response.data);
                mThemeAdapter.notifyDataSetChanged();
                mEmptyView.setErrorType(EmptyLayout.HIDE_LAYOUT);
            }
        });

    }

    private void setTagListener() {
        tag_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Ignores taps that arrive before any tag has loaded.
                if (datas == null || datas.size() == 0) {
                    return;
                }
                int themeId = datas.get(position).id;
                UiUtils.hideSoftInput(context, view);
                String tagName = datas.get(position).name;
                // Tags of type 1 open without login; any other type needs MyApplication's login
                // state, and otherwise the user gets a toast and is sent to LoginActivity.
                if (1 == datas.get(position).type) {
                    showThemeList(themeId, tagName);
                } else {
                    if (MyApplication.getInstance().isLogin()) {
                        showThemeList(themeId, tagName);
                    } else {
                        UiUtils.toast(context, "请先登录");
                        startActivity(LoginActivity.class);
                    }
                }
            }

        });
    }

    private void showThemeList(int themeId, String tagName) {
        // Theme id 19 is routed to showThemeBen; every other id opens the search list with both
        // flags true.
        if (19 == themeId) {
            UiUtils.showThemeBen(getActivity(), tagName, themeId, true);
        } else {
            UiUtils.showSearchList(getActivity(), tagName, themeId, true, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and the reset to null make a repeated onDestroyView harmless. They pair
        // with the registration in initReceiver.
        if (buyThemeReceiver != null) {
            UiUtils.destroyReceiver(context, buyThemeReceiver);
            buyThemeReceiver = null;
        }
    }
}
