/*
 * Binds each PainterDetail.PainterInfo in the inherited _data list to a row showing a square
 * thumbnail, the formatted creation time and the like count. Rows are reused through a
 * ListViewItem holder kept in the view's tag. What a row tap does depends on the mode given to the
 * two-argument constructor: list mode opens the painting detail through UiUtils, while the other
 * mode broadcasts the painting id and closes the hosting UserInfoActivity. Both fields are set
 * only by that constructor.
 */
package com.jalnorix.mengju.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.MyBaseAdapter;
import com.jalnorix.mengju.entity.PainterDetail;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

import java.util.HashMap;

public class PainterAdapter extends MyBaseAdapter {

    /**
     * Chooses the tap behaviour. True opens the detail screen; false sends the reload broadcast
     * and finishes the activity.
     */
    private boolean list;
    /**
     * Serves as the context for both tap paths, and is the screen that is finished after the
     * reload broadcast is sent.
     */
    private UserInfoActivity mActivity;

    public PainterAdapter() {
    }

    public PainterAdapter(boolean islist, UserInfoActivity activity) {
        list = islist;
        mActivity = activity;
    }


    @Override
    public View getRealView(int position, View convertView, ViewGroup parent) {

        ListViewItem item;
        // Only a freshly inflated row gets a new holder; a recycled view is expected to carry one
        // in its tag already.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_user_painter_center, null);
            item = new ListViewItem(convertView);
            convertView.setTag(item);
        } else {
            item = (ListViewItem) convertView.getTag();
        }
        final PainterDetail.PainterInfo info = (PainterDetail.PainterInfo) _data.get(position);
        // A fixed 1:1 ratio keeps every thumbnail square, whatever the size of the picture.
        item.iv_paint.setAspectRatio(1.0f/1.0f);
        FrescoHelper.displayImageview(item.iv_paint,
                StringUtils.getPaintThumbUrl(info.picture), false, 0f);

        // createTime is first parsed by DateUtil and then turned into display text by
        // getCalarTime.
        item.tv_paint_date.setText(StringUtils.getCalarTime(DateUtil.formatYMDHMSDate(info.createTime)));
        item.tv_paint_zan.setText("+" + info.like);

        // The listener is replaced on every bind so that the captured info belongs to this
        // position, not to the item the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (list) {//列表
                    UiUtils.showPainter2Detail(mActivity, 2, info.id, true);

                } else {
                    // The id is passed in a map under the key "painter_id", which is the key
                    // receivers of APP_RELOAD_PAINT_BROADCAST read it by.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("painter_id", info.id);
                    UiUtils.sendReceiver(mActivity,
                            AppConfig.APP_RELOAD_PAINT_BROADCAST, map);
                    // The activity is closed only after the broadcast has been sent.
                    mActivity.finish();
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the three child views so that findViewById runs once per inflated row instead of on
     * every bind.
     */
    class ListViewItem {
        public TextView tv_paint_date, tv_paint_zan;
        public SimpleDraweeView iv_paint;

        public ListViewItem(View v) {
            tv_paint_date = (TextView) v.findViewById(R.id.tv_paint_date);
            tv_paint_zan = (TextView) v.findViewById(R.id.tv_paint_zan);
            iv_paint = (SimpleDraweeView) v.findViewById(R.id.iv_paint);
        }


    }

}
