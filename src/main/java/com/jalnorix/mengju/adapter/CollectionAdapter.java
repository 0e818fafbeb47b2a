/*
 * Lists the user's collected items; each row shows a cover image and title from a UserLikeInfo in
 * _data and has two controls that remove it. Either control sends HttpClient.isLike for the item's
 * pid with the fixed arguments 0 and 4 and ignores the response. It then drops the row locally at
 * once and refreshes the list with notifyDataSetChanged.
 */
package com.jalnorix.mengju.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.Callback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.UserLikeResponse;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.UiUtils;

/**
 * 收藏adapter
 */
public class CollectionAdapter extends BaseListAdapter {
    @Override
    protected View getRealView(final int position, View collectionItem_view, ViewGroup parent) {
        ListViewItem viewItem;
        if (collectionItem_view == null || collectionItem_view.getTag() == null) {
            collectionItem_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collect_item,null);
            viewItem = new ListViewItem(collectionItem_view);
            collectionItem_view.setTag(viewItem);
        } else
            viewItem = (ListViewItem) collectionItem_view.getTag();

        final UserLikeResponse.UserLikeInfo info = (UserLikeResponse.UserLikeInfo) _data.get(position);
        String images = info.coverImage;
        // Cover URLs that already contain imageMogr2 or imageView2 are loaded as given; any other
        // URL is first passed through UiUtils.cutPhoto with the front-cover type.
        if (!images.contains("imageMogr2") && !images.contains("imageView2"))
            FrescoHelper.displayImageview(viewItem.home_img,
                    UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER,images), null, parent.getResources(), false, 0);
        else
            FrescoHelper.displayImageview(viewItem.home_img, images, null, parent.getResources(), false, 0);

        // Concatenating with an empty string makes a null title appear as the text null.
        viewItem.home_title.setText(""+info.title);

        int pid = info.pid;

        viewItem.collect_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消收藏 ，从列表中移除
                HttpClient.getInstance().isLike(""+info.pid, 0, 4, new Callback<BaseResponse>() {
                    @Override
                    public void result(BaseResponse object) {
                    }
                });
                // Removes the row by the position captured when it was bound, not by looking up
                // info, and does not wait for the server's reply.
                _data.remove(position);
                notifyDataSetChanged();
            }
        });

        viewItem.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpClient.getInstance().isLike(""+info.pid, 0, 4, new Callback<BaseResponse>() {
                    @Override
                    public void result(BaseResponse object) {
                    }
                });
                // Performs the same removal as the collect_zan button; this control also logs the
                // click.
                _data.remove(position);
                notifyDataSetChanged();

                Logger.d("ll_delete==============onClick");
            }
        });
        return collectionItem_view;
    }

    public class ListViewItem {
        public SimpleDraweeView home_img;
        public TextView home_title;

        public ImageView collect_zan;
        public LinearLayout ll_delete;

        public ListViewItem(View view){
            home_img = (SimpleDraweeView) view.findViewById(R.id.home_img);
            home_title = (TextView) view.findViewById(R.id.home_title);

            // Both removal controls are held in the holder, so each bind can set new listeners
            // that capture that row's info and position.
            collect_zan = ((ImageView) view.findViewById(R.id.iv_zan));
            ll_delete = ((LinearLayout) view.findViewById(R.id.ll_delete));
        }

    }
}
