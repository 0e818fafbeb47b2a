/*
 * Shows PhotosDataInfo items as rows with a cover image and a title, reusing rows through a
 * ListViewItem holder stored in the view's tag. Tapping a row starts ImageListActivity with the
 * item's id in the "id" extra, using the parent's context.
 */
package com.jalnorix.mengju.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.ImageListActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.entity.PhotosDataInfo;
import com.jalnorix.mengju.util.StringUtils;

public class ThemeListAdapter extends BaseListAdapter {

    @Override
    public View getRealView(int position, View convertView, final ViewGroup parent) {

        ListViewItem item;
        // A view without a holder tag is inflated again instead of being cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_themelist, null);
            item = new ListViewItem(convertView);
            convertView.setTag(item);
        } else {
            item = (ListViewItem ) convertView.getTag();
        }

        final PhotosDataInfo info = (PhotosDataInfo) _data.get(position);
        // Concatenating with "" makes a null title display as "null" rather than passing null to
        // setText.
        item.tv_title.setText("" + info.getTitle());


        // Only the first entry of getImages is used as the cover, so each item needs at least one
        // image.
        FrescoHelper.displayImageview(item.tag_image,
                StringUtils.getThemeListPicture(info.getImages()[0]), true, 15f);

        // The listener is set on every bind so the captured info matches the row's current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The parent's context starts the activity because this adapter holds no context
                // of its own.
                Intent intent = new Intent(parent.getContext(),
                        ImageListActivity.class);
                intent.putExtra("id", info.getId());
                parent.getContext().startActivity(intent);

            }
        });

        return convertView;
    }
    /**
     * Caches the cover and title views; the cover view is the one with id img_icon.
     */
    public class ListViewItem {

        public SimpleDraweeView tag_image;
        public TextView tv_title;

        public ListViewItem(View v) {

            tag_image = (SimpleDraweeView) v.findViewById(R.id.img_icon);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
        }


    }

}
