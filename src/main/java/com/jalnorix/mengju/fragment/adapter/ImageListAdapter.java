/*
 * Shows an array of image references, one per row of imagelist_item. A reference containing "http"
 * is loaded through FrescoHelper, and is cut to a list thumbnail unless it already contains
 * imageMogr2 or imageView2; every other string is treated as local and handed to ImageDisplayer.
 * The constructor turns a null array into an empty one, and getCount reports 0 for null.
 */
package com.jalnorix.mengju.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.uploadImage.util.ImageDisplayer;
import com.jalnorix.mengju.util.ImageLoaderUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.ImageOnLoadingListener;

public class ImageListAdapter extends BaseAdapter {
    private ImageOnLoadingListener imageOnLoadingListener;
    private LayoutInflater mInflater;
    private String[] Images;
    private DisplayImageOptions options;
    private Context mContext;

    public ImageListAdapter(Context context, String[] imageInfo) {
        mInflater = LayoutInflater.from(context);
        if (imageInfo != null) {
            this.Images = imageInfo;
        } else {
            this.Images = new String[0];
        }
        mContext = context;
        options = ImageLoaderUtils.getOptions();
    }

    /**
     * Stores the array as given without calling notifyDataSetChanged, so the caller must do that
     * for the list to redraw.
     */
    public void setData(String[] imageInfo){
        Images = imageInfo;
    }

    @Override
    public int getCount() {
        return Images == null ? 0 : Images.length;
    }

    @Override
    public Object getItem(int position) {
        return Images[position];
    }

    @Override
    public long getItemId(int position) {
        // Rows have no ids of their own, so the position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewItem item = null;
        // Only a null convertView is inflated here, so any recycled view passed in must carry a
        // ListViewItem tag from this adapter.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.imagelist_item, null);
            item = new ListViewItem(convertView);
            convertView.setTag(item);
        } else {
            item = (ListViewItem) convertView.getTag();
        }

        // Each array entry must be non-null, since contains is called on it.
        final String url = Images[position];
        // The match can fall anywhere in the string, so "https" addresses take this branch as
        // well.
        if (url.contains("http")) {
            if (url.contains("imageMogr2") || url.contains("imageView2")) {
                FrescoHelper.displayImage2Pro(item.iv_img, url, null, mContext.getResources(),false,0);
            } else {
                FrescoHelper.displayImage2Pro(item.iv_img, UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_LISTTHUMBNAIL, url), null, mContext.getResources(),false,0);
            }

        } else {
            ImageDisplayer.getInstance(mContext).displayBmp(item.iv_img, null, "" + url);
        }

        return convertView;
    }

    public class ListViewItem {
        public SimpleDraweeView iv_img;

        public ListViewItem(View convertView) {
            iv_img = (SimpleDraweeView) convertView.findViewById(R.id.iv_img);
        }
    }
}
