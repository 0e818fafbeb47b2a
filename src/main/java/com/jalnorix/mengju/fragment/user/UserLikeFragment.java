/*
 * Loads the user's liked items page by page into the list built by BaseListFragment2, using the
 * last received item id as the cursor for the next request. requestList resets that cursor on page
 * 0, then the callback either passes the items to executeOnLoadDataSuccess, shows the server
 * message, or reports a load error when there is no response.
 */
package com.jalnorix.mengju.fragment.user;

import android.os.Bundle;

import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.UserZanAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment2;
import com.jalnorix.mengju.connector.Callback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.UserLikeResponse;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;

public class UserLikeFragment extends BaseListFragment2 {
    
    private UserInfoActivity mActivity;
    private String lastId = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (UserInfoActivity) getActivity();
        mActivity.setFragmentTitle("Liked");
    }
    
    @Override
    public void requestList(int page) {
        // Page 0 is a fresh load, so the cursor is cleared and the base page counter is reset
        // before the request goes out.
        if (page == 0) {
            lastId = "";
            super.setCurrrentPage();
        }
        HttpClient.getInstance().getUserLike(4, lastId, new Callback<UserLikeResponse>() {
            @Override
            public void result(UserLikeResponse response) {
                // The refresh indicator is marked done before the response is checked, so it ends
                // whether the load succeeded or not.
                mListView.setRefreshSuccess("加载成功");
                if (response != null) {
                    if (1 == response.code) {
                        // The cursor moves only when more than one item came back; a one-item page
                        // leaves lastId at its previous value.
                        if (response.data.size() > 1) {
                            lastId = response.data.get(response.data.size() - 1).id;
                        }
                        executeOnLoadDataSuccess(response.data);
                    } else {
                        // On a non-success code the empty layout is hidden and the server's msg is
                        // toasted, or a generic message if msg is null or empty.
                        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                        if (response.msg != null && !"".equals(response.msg)) {
                            UiUtils.toast(mActivity, response.msg);
                        } else {
                            UiUtils.toast(mActivity, "获取数据失败！");
                        }
                    }
                } else {
                    // Only a null response counts as a load error here.
                    executeOnLoadDataError();
                }
            }
        });
    }
    
    @Override
    public BaseListAdapter getListAdapter() {
        return new UserZanAdapter();
    }
    
    
}
