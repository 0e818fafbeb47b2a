/*
 * Lists the user's liked items (UserLikeResponse.UserLikeInfo) as rows with a cover and a title,
 * reusing rows through a holder in the view's tag. Tapping the like icon sends isLike with "0",
 * the item's pid and "4", and removes the row from _data only once the server answers with code 1.
 * Tapping the row itself opens ImageListActivity with the pid in "id" and the title in "title".
 */
package com.jalnorix.mengju.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.ImageListActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.response.UserLikeResponse;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserZanAdapter extends BaseListAdapter {
    @Override
    protected View getRealView(final int position, View convertView, final ViewGroup parent) {

        ListViewItem item;
        // A view without a holder tag is inflated again.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.collect_item, null);
            item = new ListViewItem(convertView);
            convertView.setTag(item);
        } else {
            item = (ListViewItem) convertView.getTag();
        }

        final UserLikeResponse.UserLikeInfo info = (UserLikeResponse.UserLikeInfo) _data.get(position);
        // The cover URL comes from getPicturesCover applied to coverImage.
        FrescoHelper.displayImageview(item.home_img,
                StringUtils.getPicturesCover(info.coverImage), false, 0f);
        // Concatenating with "" makes a null title display as "null".
        item.home_title.setText("" + info.title);
        // The listener is set on every bind so that it captures the item this row now shows.
        item.collect_zan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The row is removed only once the server accepts the request.
                MainFactory.getInstance().isLike("0", info.pid + "", "4", new Callback<BaseResponse>() {

                    // When the request fails, the row and the list stay unchanged and nothing is
                    // shown to the user.
                    @Override
                    public void failure(RetrofitError arg0) {
                    }

                    @Override
                    public void success(BaseResponse arg0,
                                        Response arg1) {
                        // position may be stale by now, so the item is removed by reference.
                        // notifyDataSetChanged rebinds every row so that later taps use current indices.
                        if (arg0 != null && 1 == arg0.code) {
                            _data.remove(info);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        // pid goes in the "id" extra, the same key ThemeListAdapter uses when it opens
        // ImageListActivity.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(),
                        ImageListActivity.class);
                intent.putExtra("id", info.pid);
                intent.putExtra("title", info.title);
                parent.getContext().startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views; collect_zan is the view with id iv_zan and acts as the unlike
     * control.
     */
    public class ListViewItem {
        public SimpleDraweeView home_img;
        public TextView home_title;
        public ImageView collect_zan;

        public ListViewItem(View v) {
            home_img = (SimpleDraweeView) v.findViewById(R.id.home_img);
            home_title = (TextView) v.findViewById(R.id.home_title);
            collect_zan = (ImageView) v.findViewById(R.id.iv_zan);
        }
    }

}
