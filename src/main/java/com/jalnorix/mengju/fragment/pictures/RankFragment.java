/*
 * Shows the picture ranking list as one non-paged fetch from getTopList, using a HomeAdapter built
 * with true and the tag "RankFragment". A receiver for the collection broadcast patches the like
 * state of one item when the broadcast's category is "RankFragment", and it is unregistered in
 * onDestroy.
 */
package com.jalnorix.mengju.fragment.pictures;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.adapter.HomeAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment2;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.PictureListResponse;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;

public class RankFragment extends BaseListFragment2 {
    private BroadcastReceiver collectionReceiver;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 5 dp of gap between rows, converted to pixels.
        mListView.setDividerHeight(UiUtils.Dp2Px(5));
        ((HomeAdapter) mAdapter).isTop();

        initReceiver();
    }

    private void initReceiver() {
        // Registered once, even when the view is created again.
        if (collectionReceiver != null) return;
        collectionReceiver = UiUtils.registerReceiver(getActivity(),
                AppConfig.APP_COLLECTION_BROADCAST,
                new BroadcastReceiverCallback() {
                    @Override
                    public void receiver(Context context, Intent intent) {
                        if (mAdapter == null || mListView == null) return;
                        // Parsed before the category check, so every broadcast on this action must
                        // carry count and position as integer strings.
                        int count = Integer.parseInt(intent.getStringExtra("count")); //1:赞;-1：取消赞
                        int position = Integer.parseInt(intent.getStringExtra("position"));
                        String category = intent.getStringExtra("category");
                        // Must match the tag passed to HomeAdapter in getListAdapter.
                        if (category == null || !"RankFragment".equals(category))
                            return;

                        try {
                            PictureListResponse.SpecialDataInfo info = (PictureListResponse.SpecialDataInfo) mAdapter.getData().get(position);
                            // Example: like 10 with count -1 becomes liked 0, like 9; with count 1
                            // it becomes liked 1, like 11.
                            if (-1 == count) { //取消赞
                                info.setLiked(0);
                                info.setLike(info.getLike() + count);
                            } else if (1 == count) { //1:赞;-1：取消赞
                                info.setLiked(1);
                                info.setLike(info.getLike() + count);
                            }

                            // The list has no header, so the broadcast position is used as the
                            // adapter row directly, with false.
                            mAdapter.getData().set(position, info);
                            ((HomeAdapter) mAdapter).updateItem(position, count, false);

                        } catch (Exception e) {
                            // An out-of-range position or an item of another type ends here and is
                            // only printed.
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    protected boolean getIsLazyLoad() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that initReceiver registered once.
        UiUtils.destroyReceiver(getActivity(), collectionReceiver);
        super.onDestroy();
    }

    @Override
    public BaseListAdapter getListAdapter() {
        // true here, where the other picture tabs pass false.
        return new HomeAdapter(getActivity(), true, mListView, "RankFragment");
    }

    @Override
    protected int getPaintSize() {
        return 40;
    }

    @Override
    public void requestList(int page) {
        // Only a page 0 request resets the page state; no cursor is kept.
        if (page == 0) {
            super.setCurrrentPage();
        }

        // Takes no paging arguments, so every request fetches the same ranking list.
        HttpClient.getInstance().getTopList(new CacheCallback<PictureListResponse>() {

            @Override
            public void result(PictureListResponse response, boolean isCacheData) {
                mListView.setRefreshSuccess("加载成功");

                if (response != null && 1 == response.code) {
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    // Unlike the cursor fragments, isFirst is cleared on any successful result,
                    // whatever its size.
                    isFirst = false;
                    executeOnLoadDataSuccess(response.data);
                } else {
                    executeOnLoadDataError();
                }
            }
        });
    }

}
