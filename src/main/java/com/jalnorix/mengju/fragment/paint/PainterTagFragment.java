/*
 * Lists the available tags in a grid, with a search box as header and, for users who are not
 * logged in or whose role is not painter, a request footer. Tags load through HttpClient into a
 * CacheCallback that replaces the shared datas list and refreshes the TagAdapter. Pressing Enter
 * in the search box opens PaintListActivity in search mode for the typed tag. Tapping the error
 * view reloads the tags.
 */
package com.jalnorix.mengju.fragment.paint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.activity.PaintListActivity;
import com.jalnorix.mengju.activity.PublishActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.TagAdapter;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.TagResponse;
import com.jalnorix.mengju.entity.UserInfo;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.HeaderFooterGridView;
import com.jalnorix.mengju.widget.SearchLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PainterTagFragment  extends BaseFragment {
    private UserInfoActivity mActivity;


    private HeaderFooterGridView tag_list;
    private EmptyLayout mEmptyView;
    public List<String> datas = null;
    private TagAdapter mTagAdapter;
    private TextView tv_request;
    private SearchLinearLayout searchLinearLayout;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a UserInfoActivity host; the fragment then sets that activity's title.
        mActivity = (UserInfoActivity) activity;
        mActivity.setFragmentTitle("#标签#");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_theme_content, container, false);
        // datas is created before initView, because the TagAdapter is built on this list and the
        // callback later fills that same list.
        datas = new ArrayList<String>();
        initView(view);
        getTagData();
        return view;
    }



    private void initView(View view) {
        tag_list = (HeaderFooterGridView) view.findViewById(R.id.gv_list);
        mEmptyView = (EmptyLayout) view.findViewById(R.id.error_layout);

        mEmptyView.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getTagData();
            }
        });
        View footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_search_footer, null);
        tv_request = (TextView) footerView.findViewById(R.id.tv_request);
        searchLinearLayout = new SearchLinearLayout(getActivity());
        tag_list.addHeaderView(searchLinearLayout);
        // Login state and user are read once, when the view is built, and the footer click below
        // keeps using these values.
        final UserInfo user = MyApplication.getInstance().getLoginUser();
        final boolean login = MyApplication.getInstance().isLogin();
        if(!login || user == null || !"painter".equals(user.role)) {//如果用户没有登陆或者不是漫画家，就显示求娶标签
            tag_list.addFooterView(footerView);
        }
        tv_request.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {

                // A logged-in reader opens PublishActivity, a logged-in painter or any other role
                // does nothing, and a user who is not logged in opens LoginActivity.
                if(login) {//如果用户登陆了
                    if(user != null && "painter".equals(user.role)) {
                       //是漫画家
                    }else if (user != null && "reader".equals(user.role)){
                       //是读者
                        Intent i = new Intent(mActivity, PublishActivity.class);
                        startActivity(i);
                    }
                } else {
                   //没有登陆
                    Intent i = new Intent(mActivity, LoginActivity.class);
                    startActivity(i);
                }

            }
        });

        searchLinearLayout.setOnSearchClikcListener(onKeyListener);
        mTagAdapter = new TagAdapter(mActivity, datas);
        tag_list.setAdapter(mTagAdapter);
    }


    private void getTagData() {
        mEmptyView.setErrorType(EmptyLayout.NETWORK_LOADING);
        // The reply goes to tagCallback, which sets the final state of the EmptyLayout.
        HttpClient.getInstance().getTag(tagCallback);
    }


    /**
     * Cached and network results are handled the same way; clearing before addAll keeps a cache
     * reply followed by a fresh one from duplicating tags.
     */
    CacheCallback<TagResponse> tagCallback = new CacheCallback<TagResponse>() {
        @Override
        public void result(TagResponse response, boolean isCacheData) {
            if (response != null && 1 == response.code) {
                datas.clear();
                datas.addAll(response.data);

                mTagAdapter.notifyDataSetChanged();
                mEmptyView.setErrorType(EmptyLayout.HIDE_LAYOUT);
            } else {
                // On failure datas is left as it was, and the clickable no-data view lets a tap
                // call getTagData again.
                mEmptyView.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
            }
        }
    };

    /**
     * Only Enter on key-up with text that passes checkEditText triggers a search, so one press
     * starts one search. Every other key returns false and passes through to the text field.
     */
    private View.OnKeyListener onKeyListener=new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            String tag = searchLinearLayout.getEditText();
            //回车键搜索
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP
                    && StringUtils.checkEditText(tag)) {
                UiUtils.hideSoftInput(mActivity, v);
                getSearchPhotosData(tag);

                return true;
            }
            return false;
        }
    };

    /**
     * Opens PaintListActivity with the tag under searchTag and isSearch set to true.
     */
    private void getSearchPhotosData(String tagName) {
        Intent intent = new Intent(mActivity, PaintListActivity.class);
        intent.putExtra("searchTag", tagName);
        intent.putExtra("isSearch", true);
        startActivity(intent);
    }
}
