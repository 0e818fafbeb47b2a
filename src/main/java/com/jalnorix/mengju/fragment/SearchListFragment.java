/*
 * Lists photos for either a theme or a search tag, chosen by the "isThemeID" extra on the host
 * UserInfoActivity's intent. onAttach keeps the host. onCreateView reads the tag, theme id and
 * flag from the intent, sets the host title and loads the first page. requestList calls
 * getThemeData or getSearchData, and both feed handleSucess, which advances the lastId cursor and
 * hands the items to the base class. The EmptyLayout is set to code 2 before loading, 4 on a good
 * response and 3 when the adapter is empty.
 */
package com.jalnorix.mengju.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment;
import com.jalnorix.mengju.connector.SuperGetTagConnector;
import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.PhotosInfo;
import com.jalnorix.mengju.fragment.adapter.PhotosAdapter2;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

public class SearchListFragment extends BaseListFragment {
    private String searchTag;
    private UserInfoActivity mAcrivity;
    private SuperGetTagConnector superGetTagConnector;
    private PhotosAdapter2 mPhotosAdapter;
    private int lastId = 0;
    private ZrcListView mListView;
    private EmptyLayout mEmptyLayout;
private boolean isThemeId;
    private int ThemeId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a UserInfoActivity; any other activity makes this cast throw.
        mAcrivity = (UserInfoActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        searchTag = mAcrivity.getIntent().getStringExtra("searchTag");
        // themeId defaults to 0 and the flag to false, so without these extras the search-tag
        // branch runs.
        ThemeId = mAcrivity.getIntent().getIntExtra("themeId",0);
        isThemeId = mAcrivity.getIntent().getBooleanExtra("isThemeID",false);
        View view = inflater.inflate(R.layout.fragment_searchlist, container, false);
        superGetTagConnector = new SuperGetTagConnector(mAcrivity);
        initView(view);
        mEmptyLayout.setErrorType(2);
        // Runs after initView, so base-class calls to getListView, getAdapter or getEmptyLayout
        // see the fields set there.
        super.onCreateView(inflater, container, savedInstanceState);
        requestList(0);
        return view;
    }

    private void initView(View view) {
        // The tag is wrapped in hashes, so "cat" gives the title "#cat#"; a missing tag shows
        // "#null#".
        mAcrivity.setFragmentTitle("#" + searchTag + "#");
        mListView = (ZrcListView) view.findViewById(R.id.photos_list);
        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
        mPhotosAdapter = new PhotosAdapter2();
    }

    @Override
    public BaseListAdapter getAdapter() {
        return mPhotosAdapter;
    }

    @Override
    public ZrcListView getListView() {
        return mListView;
    }

    @Override
    public EmptyLayout getEmptyLayout() {
        return mEmptyLayout;
    }

    @Override
    public void requestList(int page) {
        // Page zero resets the cursor and the base-class page counter, so a refresh restarts from
        // the first photo.
        if (page == 0) {
            lastId = 0;
            super.setCurrrentPage();
        }
        // isThemeId is fixed when the view is created, so one fragment instance only ever queries
        // one source.
        if(isThemeId){
            superGetTagConnector.getThemeData(ThemeId, lastId, new GetCacheDataLaterConnectionCallback<PhotosInfo>() {
                @Override
                public void result(PhotosInfo response, boolean isCacheData) {
                    handleSucess(response);
                }
            });
        }else {
            superGetTagConnector.getSearchData(searchTag, lastId, new GetCacheDataLaterConnectionCallback<PhotosInfo>() {
                @Override
                public void result(PhotosInfo response, boolean isCacheData) {
                    handleSucess(response);
                }
            });
        }
    }

    /**
     * Both request branches share this handler, so the two sources advance the same cursor and
     * update the empty state in the same way.
     */
    private void handleSucess(PhotosInfo response) {
        mListView.setRefreshSuccess("加载成功"); // 通知加载成功
        if (response != null && 1 == response.code) {
            mEmptyLayout.setErrorType(4);
            // The cursor moves only for pages of two or more items and takes getId of the last
            // photo; a one-item page leaves it unchanged.
            if (response.data.size() > 1) {
                lastId = response.data.get(response.data.size() - 1).getId();
            }
            executeOnLoadDataSuccess(response.data);
            // A code-1 response with no photos still ends on the empty state, as does a failed one
            // while the adapter is empty.
            if (mPhotosAdapter.getCount() == 0) {
                mEmptyLayout.setErrorType(3);
            }
        } else {
            if (mPhotosAdapter.getCount() == 0) {
                mEmptyLayout.setErrorType(3);
            }
        }
    }

}
