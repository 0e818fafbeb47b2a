/*
 * Binds ComicNewsItemList items from _data to item_acg_info rows, showing the title and loading
 * the cover into a PLAImageView. The view is then given a fixed image height of 400 and width of
 * 474. Tapping a row opens InfoDetailActivity with the item's id and category, like the news list
 * does.
 */
package com.jalnorix.mengju.fragment.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.MyBaseAdapter;
import com.jalnorix.mengju.entity.ComicNewsItemList;
import com.jalnorix.mengju.pla.PLAImageView;
import com.jalnorix.mengju.ui.info.InfoDetailActivity;

public class NewsThemeAdapter extends MyBaseAdapter {

    @Override
    protected View getRealView(int position, View convertView, final ViewGroup parent) {
        ListViewItem item = null;
        // A recycled view without a holder tag is inflated fresh, so the cast below always finds a
        // ListViewItem.
        if (null == convertView || null == convertView.getTag()) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_acg_info, null);
            item = new ListViewItem(convertView);
            convertView.setTag(item);
        } else {
            item = (ListViewItem) convertView.getTag();
        }
        final ComicNewsItemList info = (ComicNewsItemList) _data.get(position);
        item.home_title.setText(info.title);
        FrescoHelper.displayImageview(item.home_img, info.coverImage, null, parent.getContext().getResources(), true, 15);
        // The same fixed height and width are applied on every bind, so recycled views never keep
        // another item's size.
        item.home_img.setImageHeight(400);
        item.home_img.setImageWidth(474);
        // The listener is replaced each time the view is rebound, so it always opens the item now
        // shown.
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
        public PLAImageView home_img;
        public TextView home_title;

        public ListViewItem(View convertView) {
            // The holder fields map to the layout's img_icon and tv_title ids despite their names.
            home_img = (PLAImageView) convertView.findViewById(R.id.img_icon);
            home_title = (TextView) convertView.findViewById(R.id.tv_title);
        }

    }

}
