/*
 * Shows the full picture feed as a list whose header is a horizontally scrolling row of banner
 * images, paged by a cursor made of the last item's id and post time. After the base class builds
 * the view, onViewCreated adds the header, registers a like-change receiver and fetches banner
 * data. List pages come through requestList, whose results go to executeOnLoadDataSuccess or
 * executeOnLoadDataError. Tapping a banner is routed by the entity stored as the image's tag, and
 * like broadcasts tagged "AllFragment" patch one list item in place.
 */
package com.jalnorix.mengju.fragment.pictures;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.adapter.HomeAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment2;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.PictureListResponse;
import com.jalnorix.mengju.entity.InfoBanner;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.UiUtils;

import java.util.List;
import com.jalnorix.mengju.widget.EmptyLayout;

public class AllFragment extends BaseListFragment2 {
    private View headerView;
    private Activity mActivity;

    private HorizontalScrollView hScrollView;//轮播文件框
    private LinearLayout layout_content;
    /**
     * Paging cursor: the id and postTime of the last item of the latest page that had more than
     * one item; both are 0 for the first page.
     */
    private int lastId = 0;
    private long lastTime = 0;
    /**
     * Kept so it can be replaced when the view is created again and unregistered in onDestroy.
     */
    private BroadcastReceiver collectionReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header must be built before initHeaderData, because the banner callback fills
        // layout_content.
        initHeaderView();
        initReceiver();
        initHeaderData();
    }

    private void initHeaderView() {
        // Inflated with a null root, so the header gets its layout params from mListView when
        // added as a header.
        headerView = LayoutInflater.from(mActivity).inflate(
                R.layout.info_banner, null);
        hScrollView = (HorizontalScrollView) headerView
                .findViewById(R.id.hScrollView);
        layout_content = (LinearLayout) $(headerView,
                R.id.layout_banners);
        mListView.addHeaderView(headerView);
    }

    private void initHeaderData() {
        HttpClient.getInstance().getSilderInfo(
                new CacheCallback<InfoBanner>() {

                    @Override
                    public void result(InfoBanner response, boolean isCacheData) {
                        // A null response or null data leaves any banners already shown unchanged.
                        if (response == null || response.data == null) {
                            return;
                        }
                        if (response.data != null) {
                            initBanner(response.data);
                        }
                    }

                });
    }

    private void initBanner(List<InfoBanner.BannerEntity> banner) {
        // Clearing first means a repeated result replaces the banners instead of appending a
        // second set.
        if (layout_content.getChildCount() > 0) {
            layout_content.removeAllViews();
        }
        for (int i = 0; i < banner.size(); i++) {
            SimpleDraweeView img = (SimpleDraweeView) LayoutInflater
                    .from(mActivity).inflate(R.layout.banner_image, null);
            FrescoHelper.displayImageview(img, banner.get(i).coverImage, true, 25f);
            // onClick reads this tag to decide where a tap goes.
            img.setTag(banner.get(i));
            layout_content.addView(img);

            // Read only after addView: the image was inflated with a null root, so it has no
            // params until LinearLayout supplies defaults in addView.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();

            // Sizes are fractions of the screen; with screenWidth 1080, width = (int) 712.8 = 712
            // and height = (int) (712 * 0.56) = 398.
            params.width = (int) (screenWidth * 0.66);// 单位为像素
            params.height = (int) (params.width * 0.56);// 单位为像素
            // Margins are raw pixels, not dp.
            params.setMargins(5, 15, 5, 15);
            img.setLayoutParams(params);
            img.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only banner images carry a BannerEntity tag; other clicks and unknown type values fall
        // through with no action.
        if (v.getTag() instanceof InfoBanner.BannerEntity) {
            InfoBanner.BannerEntity bannerEntity = (InfoBanner.BannerEntity) v.getTag();
            if ("post".equalsIgnoreCase(bannerEntity.type)) {
                UiUtils.showNewsDetail(mActivity, bannerEntity.id);
            } else if ("activity".equalsIgnoreCase(bannerEntity.type)) {
                UiUtils.showEventDetail(getActivity(), 1, bannerEntity.aid, 0);
            } else if ("ad".equalsIgnoreCase(bannerEntity.type)) {
                UiUtils.openWebCenter(getActivity(), bannerEntity.url, false);
            }
        }
    }

    private void initReceiver() {
        // Each new view drops the earlier registration before registering again, so only one
        // receiver is live at a time.
        if (collectionReceiver != null) {
            UiUtils.destroyReceiver(getActivity(), collectionReceiver);
        }

        collectionReceiver = UiUtils.registerReceiver(getActivity(),
                AppConfig.APP_COLLECTION_BROADCAST,
                new BroadcastReceiverCallback() {
                    @Override
                    public void receiver(Context context, Intent intent) {
                        if (mAdapter == null || mListView == null) return;
                        // Both extras are parsed before the category check, so every broadcast on
                        // this action must carry count and position as integer strings.
                        int count = Integer.parseInt(intent.getStringExtra("count")); //1:赞;-1：取消赞
                        int position = Integer.parseInt(intent.getStringExtra("position"));
                        String category = intent.getStringExtra("category");
                        // Must match the tag passed to HomeAdapter in getListAdapter.
                        if (category == null || !"AllFragment".equals(category))
                            return;

                        try {
                            PictureListResponse.SpecialDataInfo info = (PictureListResponse.SpecialDataInfo) mAdapter.getData().get(position);
                            // Example: an item liked with like 10 and count -1 becomes liked 0,
                            // like 9; counts other than 1 or -1 change nothing but still reach
                            // updateItem.
                            if (-1 == count) { //取消赞
                                info.setLiked(0);
                                info.setLike(info.getLike() + count);
                            } else if (1 == count) { //1:赞;-1：取消赞
                                info.setLiked(1);
                                info.setLike(info.getLike() + count);
                            }

                            // Unlike the fragments without a header, this one passes position + 1
                            // and true to updateItem.
                            mAdapter.getData().set(position, info);
                            ((HomeAdapter) mAdapter).updateItem(position + 1, count, true);

                        } catch (Exception e) {
                            // An out-of-range position or an item that is not a SpecialDataInfo
                            // ends here and is only printed.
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
        UiUtils.destroyReceiver(getActivity(), collectionReceiver);
        super.onDestroy();
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return new HomeAdapter(getActivity(), false, mListView, "AllFragment");
    }


    @Override
    public void requestList(int page) {
        // A refresh restarts the cursor from 0 before fetching.
        if (page == 0) {
            lastId = 0;
            lastTime = 0;
            super.setCurrrentPage();
        }

        HttpClient.getInstance().getImageSpecial(lastId, lastTime, new CacheCallback<PictureListResponse>() {

            @Override
            public void result(PictureListResponse response, boolean isCacheData) {
                // Runs for every result, failures included, so the refresh indicator always ends.
                mListView.setRefreshSuccess("加载成功");

                // A code of 1 marks success; anything else, or no response, shows the error state.
                if (response != null && 1 == response.code) {
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    // The cursor moves only when the page holds more than one item: with 20 items
                    // it takes item 19's id and postTime, while a page of 0 or 1 items leaves it
                    // where it was.
                    if (response.data.size() > 1) {
                        isFirst = false;
                        lastId = response.data.get(response.data.size() - 1).id;
                        lastTime = response.data.get(response.data.size() - 1).postTime;
                    }
                    executeOnLoadDataSuccess(response.data);
                } else {
                    executeOnLoadDataError();
                }
            }

        });
    }
}
