/*
 * Shows PainterDetail.PainterInfo items as rows with a rounded square thumbnail, the formatted
 * creation time and a "+" like count, reusing rows through a holder in the view's tag. Tapping a
 * row calls showUser2PaintDetail with 2, the item's id and true, using the parent's context.
 */
package com.jalnorix.mengju.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.MyBaseAdapter;
import com.jalnorix.mengju.entity.PainterDetail;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

public class UserPainterAdapter extends MyBaseAdapter {


    @Override
    public View getRealView(int position, View convertView, final ViewGroup parent) {
        ListViewItem item;
        // A view without a holder tag is inflated again.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_user_painter, null);
            item = new ListViewItem(convertView);
            convertView.setTag(item);
        } else {
            item = (ListViewItem) convertView.getTag();
        }
        final PainterDetail.PainterInfo info = (PainterDetail.PainterInfo) _data.get(position);
        // A fixed 1:1 ratio keeps every thumbnail square.
        item.iv_tagImage.setAspectRatio(1.0f/1.0f);
        FrescoHelper.displayImageview(item.iv_tagImage,
                StringUtils.getPaintThumbUrl(info.picture), true, 15f);

        // createTime is parsed by DateUtil and then turned into display text by getCalarTime.
        item.tv_paint_date.setText(StringUtils.getCalarTime(DateUtil.formatYMDHMSDate(info.createTime)));
        // The like count is shown with a "+" prefix, so 12 displays as "+12".
        item.tv_paint_zan.setText("+" + info.like);

        // The listener is set on every bind so that the captured info matches this position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtils.showUser2PaintDetail(parent.getContext(), 2, info.id, true);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views; the image field is bound to the view with id pl_paint.
     */
    class ListViewItem {
        public TextView tv_paint_zan, tv_paint_date;
        public SimpleDraweeView iv_tagImage;

        public ListViewItem(View v) {
            tv_paint_zan = (TextView) v.findViewById(R.id.tv_paint_zan);
            tv_paint_date = (TextView) v.findViewById(R.id.tv_paint_date);
            iv_tagImage = (SimpleDraweeView) v.findViewById(R.id.pl_paint);
        }
    }
}
