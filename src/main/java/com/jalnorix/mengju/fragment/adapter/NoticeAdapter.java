/*
 * Binds NoticeResponse.Notice items from _data to item_notice rows: the picture, a circular
 * avatar, the nickname, the message and a friendly time. A notice with no content is shown as a
 * like, with the like icon and a fixed message, and a role of "painter" shows the painter badge.
 * Rows have no click handling.
 */
package com.jalnorix.mengju.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.response.NoticeResponse;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.StringUtils;

public class NoticeAdapter extends BaseListAdapter {

    @Override
    public View getRealView(final int position, View convertView, ViewGroup parent) {
        ListViewItem item = null;
        // A recycled view without a holder tag is inflated fresh, so the cast below always finds a
        // ListViewItem.
        if (null == convertView || null == convertView.getTag()) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, null);
            item = new ListViewItem(convertView);
            convertView.setTag(item);
        } else {
            item = (ListViewItem) convertView.getTag();
        }
        NoticeResponse.Notice notice = (NoticeResponse.Notice) _data.get(position);
        FrescoHelper.displayImageview(item.sdv_paint, notice.picture, null, parent.getContext().getResources(), false, 0);
        FrescoHelper.displayImage2Cir(item.sdv_user, notice.avatar, null, parent.getContext().getResources(), true);
        item.tv_name.setText(notice.nickname);
        // Null content marks a like notice; every branch sets the icon's visibility both ways, so
        // a recycled row never keeps the previous notice's state.
        if (notice.content == null) {
            item.iv_like.setVisibility(View.VISIBLE);
            item.tv_content.setText("Like你的画作");
        } else {
            item.iv_like.setVisibility(View.GONE);
            item.tv_content.setText(notice.content);
        }

        // Writing the constant first means a null role counts as not a painter and hides the
        // badge.
        if ("painter".equals(notice.role)) {
            item.iv_painter.setVisibility(View.VISIBLE);
        } else {
            item.iv_painter.setVisibility(View.GONE);
        }

        // The timestamp goes through DateUtil.formatYMDHMSDate and then StringUtils.friendly_time
        // before display.
        String myDate = StringUtils.friendly_time(DateUtil.formatYMDHMSDate(notice.timestamp));
        item.tv_time.setText(myDate);

        return convertView;
    }

    public class ListViewItem {
        public SimpleDraweeView sdv_user;
        public SimpleDraweeView sdv_paint;
        public TextView tv_name;
        public TextView tv_content;
        public TextView tv_time;
        public ImageView iv_like;
        public ImageView iv_painter;

        public ListViewItem(View convertView) {
            sdv_user = (SimpleDraweeView) convertView.findViewById(R.id.sdv_user);
            sdv_paint = (SimpleDraweeView) convertView.findViewById(R.id.sdv_paint);
            tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            iv_painter = (ImageView) convertView.findViewById(R.id.iv_painter);
        }
    }
}
