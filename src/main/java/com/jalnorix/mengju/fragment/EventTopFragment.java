/*
 * Shows an event's ranked users as tiles, each with an avatar and a name. onCreate reads eventId
 * from the arguments. onCreateView inflates the layout, injects the views, sets the empty layout
 * to state 2 and then requests the ranking through HttpClient with a cache-aware callback. The
 * callback sets the empty layout to state 4 on every outcome. It then either builds tiles in
 * layout_content or shows tv_tip when the call fails or returns no users.
 */
package com.jalnorix.mengju.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.EventTopResponse;
import com.jalnorix.mengju.util.DisplayUtils;
import com.jalnorix.mengju.widget.EmptyLayout;

import java.util.List;

public class EventTopFragment extends BaseFragment {

    private Activity mActivity;
    /**
     * Stays 0 when there are no arguments or the key is missing, since Bundle.getInt defaults to
     * 0.
     */
    private int eventId;
    @InjectView(R.id.layout_banners)
    LinearLayout layout_content;
    @InjectView(R.id.empty)
    EmptyLayout mEmptyLayout;
    @InjectView(R.id.tv_tip)
    TextView tv_tip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            eventId = bundle.getInt("eventId");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_act_top, container, false);
        intiView(view);

        // Must follow intiView, because mEmptyLayout is only assigned by the injection.
        mEmptyLayout.setErrorType(2);
        initData();

        return view;
    }

    /**
     * 获取排行榜
     */
    private void initData() {
        HttpClient.getInstance().getEventTop(eventId, new CacheCallback<EventTopResponse>() {

            @Override
            public void result(EventTopResponse response, boolean isCacheData) {
                if (response != null && 1 == response.code) {
                    mEmptyLayout.setErrorType(4);
                    if (response.data != null && response.data.size() > 0) {
                        tv_tip.setVisibility(View.GONE);
                        showEventTop(response.data);
                    } else {
                        tv_tip.setVisibility(View.VISIBLE);
                    }
                } else {
                    mEmptyLayout.setErrorType(4);
                    tv_tip.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void intiView(View view) {
        ButterKnife.inject(this, view);
    }


    private void showEventTop(List<EventTopResponse.PrizeUser> topUsers) {
        // Clears earlier tiles so a repeated call replaces the row rather than appending to it.
        if (layout_content.getChildCount() > 0) {
            layout_content.removeAllViews();
        }
        // A null or empty list gets a single full-width placeholder row instead of tiles.
        if (topUsers == null || topUsers.size() == 0) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_top_empty, null);
            layout_content.addView(view);
            LinearLayout.LayoutParams bl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(bl);
        } else {
            for (int i = 0; i < topUsers.size(); i++) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.act_user_image, null);
                SimpleDraweeView sUserImg = (SimpleDraweeView) view.findViewById(R.id.top_img);
                TextView sUserName = (TextView) view.findViewById(R.id.top_name);
                FrescoHelper.displayImage2Cir(sUserImg, topUsers.get(i).avatar, null, mActivity.getResources(), true);
                sUserName.setText(topUsers.get(i).nickname);
                // Each tile is tagged with its user's id as an Integer.
                view.setTag(Integer.valueOf(topUsers.get(i).id));

                layout_content.addView(view);

                // The view was inflated without a parent, so it only gets LinearLayout params once
                // addView runs; that is why the cast comes after adding it.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                // Each tile is a square of 85 dp converted to pixels, while the margins below are
                // raw pixels.
                params.width = DisplayUtils.dip2px(mActivity, 85);
                params.height = DisplayUtils.dip2px(mActivity, 85);
                params.setMargins(5, 15, 5, 15);
                view.setLayoutParams(params);
            }
        }
    }

}
