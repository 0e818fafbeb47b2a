/*
 * Shows daily posts from a DailyUserListResponse as item_daily_user rows, each with text, a
 * coloured type label and a scaled picture. getRealView reuses the holder stored in a recycled
 * row's tag and rebinds it from the DailyUserList at the given position. What a row click does
 * depends on isList. In list mode it opens the post detail; otherwise it sends the post id in an
 * APP_RELOAD_DAILY_BROADCAST and finishes the UserInfoActivity.
 */
package com.jalnorix.mengju.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.response.DailyUserListResponse;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

import java.util.HashMap;

public class DailyUserAdapter extends BaseListAdapter {

    // daily type
    private static final int DAILY_CP = 1;
    private static final int DAILY_PERIPHERY = 2;// 周边
    private static final int DAILY_COS = 3;
    private static final int DAILY_DAILY = 4;// 日常
    private static final int DAILY_TU = 5;// 吐槽
    private static final int DAILY_FAN = 6;// 番剧
    private UserInfoActivity mActivity;
    /**
     * True makes a row click open the detail; false makes it broadcast the post id and close the
     * activity. The no-argument constructor leaves this false and mActivity null.
     */
    private boolean isList;

    public DailyUserAdapter() {
    }

    public DailyUserAdapter(boolean isList, UserInfoActivity activity) {
        this.isList = isList;
        this.mActivity = activity;
    }

    static class ListViewItem {

        @Bind(R.id.tv_content)
        TextView tv_content;
        @Bind(R.id.tv_type)
        TextView tv_type;
        @Bind(R.id.sdv_daily_user)
        SimpleDraweeView sdv_daily_user;

        public ListViewItem(View v) {
            ButterKnife.bind(this, v);
        }
    }

    @Override
    protected View getRealView(final int position, View convertView, final ViewGroup parent) {
        final ListViewItem item;
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_user, null);
            item = new ListViewItem(convertView);
            convertView.setTag(item);
        } else {
            item = (ListViewItem) convertView.getTag();
        }
        final DailyUserListResponse.DailyUserList info = (DailyUserListResponse.DailyUserList) _data.get(position);
        item.tv_content.setText(info.content);
        showDailyType(info.type, item.tv_type, parent);

        Logger.d("info.picture=" + info.picture);
        // The image view is loaded from the URL that getScalePicture builds from the raw picture
        // and 168, not from the raw picture itself.
        String url = StringUtils.getScalePicture(info.picture, 168F);
        Logger.d("response.data.sdv_daily_user=" + info.picture);
        Logger.d("url=" + url);
        FrescoHelper.displayImageview(item.sdv_daily_user, url, false, 0.0f);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // List mode opens the detail through the parent's context, so it needs no stored
                // activity.
                if (isList) {
                    UiUtils.showDailyUser2Detail(parent.getContext(), 3, info.id, true);
                } else {
                    // Without a stored activity, as after the no-argument constructor, the
                    // parent's context is used when it is a UserInfoActivity. With neither, the
                    // click does nothing.
                    UserInfoActivity activity = mActivity;
                    if (activity == null && parent.getContext() instanceof UserInfoActivity) {
                        activity = (UserInfoActivity) parent.getContext();
                    }
                    if (activity == null) {
                        return;
                    }
                    // The broadcast carries only daily_id, and the activity is finished straight
                    // after sending it.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("daily_id", info.id);
                    UiUtils.sendReceiver(activity, AppConfig.APP_RELOAD_DAILY_BROADCAST, map);
                    activity.finish();
                }
            }
        });
        return convertView;
    }

    /**
     * Sets the label text and colour for types 1 to 6, with types 4, 5 and 6 sharing the
     * daily_all_daily colour. Any other type leaves the text and colour as the reused row had
     * them.
     */
    private void showDailyType(int type, TextView tv_type, ViewGroup parent) {
        switch (type) {
            case DAILY_CP:
                tv_type.setText("CP");
                tv_type.setTextColor(parent.getResources().getColor(R.color.daily_all_cp));
                break;
            case DAILY_PERIPHERY:
                tv_type.setText("周边");
                tv_type.setTextColor(parent.getResources().getColor(R.color.daily_all_periphery));
                break;
            case DAILY_COS:
                tv_type.setText("COS");
                tv_type.setTextColor(parent.getResources().getColor(R.color.daily_all_cos));
                break;
            case DAILY_DAILY:
                tv_type.setText("日常");
                tv_type.setTextColor(parent.getResources().getColor(R.color.daily_all_daily));
                break;
            case DAILY_TU:
                tv_type.setText("吐槽");
                tv_type.setTextColor(parent.getResources().getColor(R.color.daily_all_daily));
                break;
            case DAILY_FAN:
                tv_type.setText("番剧");
                tv_type.setTextColor(parent.getResources().getColor(R.color.daily_all_daily));
                break;
        }

    }

}
