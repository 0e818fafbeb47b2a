package com.jalnorix.mengju.fragment.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.entity.ComicNewsItemList;
import com.jalnorix.mengju.ui.info.InfoDetailActivity;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.StringUtils;

/**
 * Binds ComicNewsItemList items from _data to two row layouts. Positions divisible by four use
 * item_news_info with title and cover; every other position uses item_info_bottom, which adds a
 * friendly post time. getRealView inflates or reuses a holder for the row type, binds that type's
 * fields, and gives every row a click that opens InfoDetailActivity with the item's id and
 * category.
 */
public class NewsInfoAdapter extends BaseListAdapter {

    @Override
    public int getItemViewType(int position) {
        // Example: positions 0, 4 and 8 give type 0, and positions 1, 2, 3 and 5 give type 1.
        return (position % 4 == 0) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make ListView keep separate recycle pools, so a convertView passed in always
        // came from a row of the same type and the holder casts below hold.
        return 2;
    }

    @Override
    public View getRealView(final int position, View convertView,final ViewGroup parent) {
        ListViewItem item = null;
        ListViewItem2 item2 = null;
        // Only the holder for the current type is set, and the second switch reads only that same
        // holder.
        switch (getItemViewType(position)) {
        case 0:
            if (null == convertView || null == convertView.getTag()) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_info, null);
                item = new ListViewItem(convertView);
                convertView.setTag(item);
            } else {
                item = (ListViewItem) convertView.getTag();
            }
            break;
        case 1:
            if (null == convertView || null == convertView.getTag()) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info_bottom, null);
                item2 = new ListViewItem2(convertView);
                convertView.setTag(item2);
            } else {
                item2 = (ListViewItem2) convertView.getTag();
            }
            break;
        default:
            break;
        }

        // _data must hold ComicNewsItemList here, and coverImage must not be null because contains
        // is called on it.
        final ComicNewsItemList info = (ComicNewsItemList) _data.get(position);
        switch (getItemViewType(position)) {
        case 0:
            item.tv_title.setText(info.title);
            // Both branches make the same call, so the cover is shown as given with true and 15
            // whatever the URL contains.
            if (info.coverImage.contains("imageMogr2") || info.coverImage.contains("imageView2")) {
                FrescoHelper.displayImageview(item.img_icon, info.coverImage, null, parent.getResources(), true, 15);
            }
            else{
                FrescoHelper.displayImageview(item.img_icon, info.coverImage, null, parent.getResources(), true, 15);
            }
            break;
        case 1:
            // The time is set only when the layout provides tv_time; otherwise the row shows title
            // and cover alone.
            if (item2.tv_time !=null) {
                // postTime goes through DateUtil.formatYMDHMSDate and then
                // StringUtils.friendly_time before display.
                String myDate = StringUtils.friendly_time(DateUtil.formatYMDHMSDate(info.postTime));
                item2.tv_time.setText(myDate);
            }
            item2.tv_title.setText(info.title);
            if (info.coverImage.contains("imageMogr2") || info.coverImage.contains("imageView2")) {
                FrescoHelper.displayImageview(item2.img_icon, info.coverImage, null, parent.getResources(), true, 15);
            }
            else{
                FrescoHelper.displayImageview(item2.img_icon, info.coverImage, null, parent.getResources(), true, 15);
            }
            
            break;
        default:
            break;
        }

        // Both row types share this listener, which captures the item bound in this call.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), InfoDetailActivity.class);
                intent.putExtra("id", info.id);
                intent.putExtra("category", info.category);
                parent.getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    public class ListViewItem {
        public TextView tv_title;
        public SimpleDraweeView img_icon;

        public ListViewItem(View convertView) {
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            img_icon = (SimpleDraweeView) convertView.findViewById(R.id.img_icon);
        }

    }

    public class ListViewItem2 {
        public TextView tv_time;
        public TextView tv_title;
        public SimpleDraweeView img_icon;

        public ListViewItem2(View convertView) {
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            img_icon = (SimpleDraweeView) convertView.findViewById(R.id.img_icon);
        }
    }
}
