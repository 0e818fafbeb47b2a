/*
 * Shows ActiveDataInfo events as item_active rows, each an image with a status button, and opens
 * the event detail when the image is tapped. Unlike the other adapters here, its ListViewItem
 * holder looks up its two views with findViewById rather than ButterKnife. getRealView keeps that
 * holder in the row tag so a recycled row skips the lookups.
 */
package com.jalnorix.mengju.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.entity.ActiveDataInfo;
import com.jalnorix.mengju.util.UiUtils;

public class EventAdapter extends BaseListAdapter {

    @Override
    public View getRealView(final int position, View convertView, final ViewGroup parent) {
        final ListViewItem viewItem;
        if (null == convertView || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_active, null);
            viewItem = new ListViewItem(convertView);
            convertView.setTag(viewItem);
        } else {
            viewItem = (ListViewItem) convertView.getTag();
        }

        final ActiveDataInfo info = (ActiveDataInfo) _data.get(position);

        String images = info.getImage();
        // A null or empty image clears the view with a null URI, so a reused row does not keep the
        // previous event's picture.
        if (!TextUtils.isEmpty(images)) {
            FrescoHelper.displayImageview(viewItem.active_img, images, false, 0);
        } else {
            viewItem.active_img.setImageURI((android.net.Uri) null);
        }

        // Status 0, 1 and 2 set the label 已结束, 进行中 or 预告 on a red, green or blue background. Any
        // other value leaves the button as the reused row had it.
        int status = info.getStatus();
        if (status == 0) {
            viewItem.active_status.setText("已结束");
            viewItem.active_status.setBackgroundResource(R.drawable.act_red_status);
        } else if (status == 1) {
            viewItem.active_status.setText("进行中");
            viewItem.active_status.setBackgroundResource(R.drawable.act_status_green);
        } else if (status == 2) {
            viewItem.active_status.setText("预告");
            viewItem.active_status.setBackgroundResource(R.drawable.act_status_blue);
        }
        // Replaced on each bind so that a tap opens this row's event, with its id and type,
        // through the parent's context.
        viewItem.active_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtils.showEventDetail(parent.getContext(), 1, info.id, info.type);
            }

        });
        return convertView;
    }

    /**
     * Each field is null if its id is missing from the inflated row, since findViewById returns
     * null for an absent id.
     */
    public class ListViewItem {

        public SimpleDraweeView active_img;
        public Button active_status;

        public ListViewItem(View convertView) {
            active_img = (SimpleDraweeView) convertView.findViewById(R.id.active_img);
            active_status = (Button) convertView.findViewById(R.id.active_status);
        }
    }


}
