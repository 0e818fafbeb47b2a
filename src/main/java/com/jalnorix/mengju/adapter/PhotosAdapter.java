/*
 * Shows theme entries from _data as PhotosDataInfo rows in item_themelist, each with its title and
 * the first of its images. Entries that are null or have no image array are returned without
 * binding. The image URL is passed through cutPhoto unless it already contains imageMogr2 or
 * imageView2.
 */
package com.jalnorix.mengju.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.entity.PhotosDataInfo;
import com.jalnorix.mengju.util.UiUtils;

public class PhotosAdapter extends BaseListAdapter {
    @Override
    protected View getRealView(int position, View itemView, ViewGroup parent) {
        ListViewItem viewItem;
        if (itemView == null || itemView.getTag() == null) {
            itemView = this.getLayoutInflater(parent.getContext()).inflate(R.layout.item_themelist,null);
            viewItem = new ListViewItem(itemView);
            itemView.setTag(viewItem);
        } else
            viewItem = (ListViewItem) itemView.getTag();

        final PhotosDataInfo info = (PhotosDataInfo)_data.get(position);
        // A null entry or a null images array returns before the title is set, so the row keeps
        // whatever it showed before.
        if(info==null || info.getImages()==null){
            return itemView;
        }

        viewItem.tv_title.setText(""+info.getTitle());

        // Only the first image is shown. An empty array leaves the image unfilled.
        if (info.getImages().length == 0) {
            return itemView;
        }
        String resPath = info.getImages()[0];

        // For example, a URL that already contains imageView2 is loaded unchanged, while a plain
        // URL goes through cutPhoto with the front-cover type first.
        if (!resPath.contains("imageMogr2") && !resPath.contains("imageView2"))
            FrescoHelper.displayImageview(viewItem.tag_image,
                    UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER,resPath), null, parent.getContext().getResources(), true, 15);
        else
            FrescoHelper.displayImageview(viewItem.tag_image, resPath, null, parent.getContext().getResources(), true, 15);

        return itemView;
    }

    public class ListViewItem {
        public SimpleDraweeView tag_image;
        public TextView tv_title;


        public ListViewItem(View view){
            tag_image = (SimpleDraweeView) view.findViewById(R.id.img_icon);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
        }

    }
}
