/*
 * Shows DailyItemResonse.DailyItemInfo posts as item_daily rows with a picture, author avatar and
 * name, text, comment and like counts, and an optional category label. getRealView binds each row
 * and sets listeners that open the author, open the post detail, or toggle a like. handleLike
 * sends the like to the server and, on success, broadcasts the change rather than editing the
 * data. updateItem can then redraw just that row's like views from the adapter data, using the
 * ZrcListView given to the constructor.
 */
package com.jalnorix.mengju.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.response.DailyItemResonse;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DailyListAdapter extends BaseListAdapter {

    private LayoutInflater mInflater;
    private FragmentActivity mActivity;

    /**
     * This is the list's category key, compared with "Daily/wall" and "Daily/leaderboard" and
     * passed on in broadcasts and detail requests. It must not be null, because getRealView calls
     * contains on it.
     */
    private String mCategory;
    /**
     * Used only by updateItem to find the on-screen row; when it is null, updateItem does nothing.
     */
    private ZrcListView mListView;

    public DailyListAdapter(FragmentActivity activity, ZrcListView zrcListView, String category) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mListView = zrcListView;
        mCategory = category;
    }

    @Override
    public View getRealView(final int position, View convertView, ViewGroup parent) {
        final ListViewItem item;
        if (null == convertView || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_daily, null);
            item = new ListViewItem(convertView);
            convertView.setTag(item);
        } else {
            item = (ListViewItem) convertView.getTag();
        }

        final DailyItemResonse.DailyItemInfo info = (DailyItemResonse.DailyItemInfo) _data.get(position);

        // Ratios below 0.8 are raised to 0.8, so a picture giving 0.5 gets 0.8 while one giving
        // 1.2 keeps 1.2. Fresco's aspect ratio is width over height, so the picture view is never
        // more than 1.25 times as tall as it is wide.
        float aspectRatio = StringUtils.getAspectRatio(info.picture);
        if (aspectRatio < 0.8f) {
            item.comic_img.setAspectRatio(0.8f);
        } else {
            item.comic_img.setAspectRatio(aspectRatio);
        }

        String url = StringUtils.getScaleUrl(info.picture);
        FrescoHelper.displayImageview(item.comic_img, url, false, 0);
        // Labels show only for the wall list or for a category containing "Daily/leaderboard".
        // Otherwise they are hidden, so a reused row does not keep an old label.
        if ("Daily/wall".equals(mCategory) || mCategory.contains("Daily/leaderboard")) {
            item.btn_category.setVisibility(View.VISIBLE);
            showCategory(item.btn_category, info.type);
        } else {
            item.btn_category.setVisibility(View.GONE);
        }

        item.comic_title.setText("" + info.content);
        StringUtils.setDailyTitle(item.comic_title, "" + info.content);
        item.comic_name.setText(info.nickname);
        // Counts get a leading plus sign, so 12 comments show as "+12".
        item.comment.setText("+" + info.comments);
        item.likenum.setText("+" + info.likedNum);
        changLikeState(item.iv_like, info);

        FrescoHelper.displayImage2Cir(item.img_user, info.avatar, true);
        item.img_user.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtils.showDailyUser2Param(mActivity, 19, info.uid + "", true);
            }
        });

        item.ll_like.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (MyApplication.getInstance().isLogin()) {
                    handleLike(position, info);
                } else {
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                }
            }
        });


        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UiUtils.showList2Detail(mActivity, 3, info.id, position, mCategory);
            }
        });
        return convertView;
    }

    /**
     * Maps types 1 to 6 to their labels; any other type matches no case and leaves the label text
     * as it was.
     */
    private void showCategory(TextView btn_category, int type) {
        switch (type) {
            case 1:
                btn_category.setText("CP");
                break;
            case 2:
                btn_category.setText("周边");
                break;
            case 3:
                btn_category.setText("COS");
                break;
            case 4:
                btn_category.setText("日常");
                break;
            case 5:
                btn_category.setText("吐槽");
                break;
            case 6:
                btn_category.setText("番剧");
                break;
        }

    }

    /**
     * Toggles the like. An item whose liked value is 1 sends isLike "0" with count -1, and any
     * other liked value sends "1" with count +1. The call is asynchronous: only a response with
     * code 1 broadcasts the map, while a null response, another code, or a network error shows a
     * failure toast.
     */
    private void handleLike(int position, DailyItemResonse.DailyItemInfo info) {
        int isLike;
        int count = 1;
        if (1 == info.liked) {
            isLike = 0;
            count = -1;
        } else {
            isLike = 1;
        }

        // This method never changes info.liked or likedNum itself. Receivers get the delta,
        // position and category so they can update the matching list's data, once the server
        // accepts the like.
        final HashMap<String, Object> map = new HashMap<>();
        map.put("count", count);
        map.put("position", position);
        map.put("category", mCategory);
        MainFactory.getInstance().isLike(isLike + "", info.id + "", "3", new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                if (baseResponse != null && 1 == baseResponse.code) {
                    UiUtils.sendReceiver(mActivity, AppConfig.APP_PAINTERZAN_BROADCAST, map);
                } else {
                    UiUtils.toast(mActivity, "操作失败！");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                UiUtils.toast(mActivity, "操作失败！");
            }
        });
    }

    /**
     * Redraws one row's like count and icon without rebuilding the list. It reads liked and
     * likedNum from _data at position, so that data must already hold the new values. The child
     * index is the position minus the first visible position, for example 12 - 10 = 2. Positions
     * above the first visible row are skipped, and the row is expected to be among the list's
     * current children.
     */
    public void updateItem(int position, int count) {
        if (null == mListView || -1 == position) {
            return;
        }
        int firstVisible = mListView.getFirstVisiblePosition();
        if (position - firstVisible >= 0) {
            View itemView = mListView.getChildAt(position - firstVisible);
            ImageView iv_like = (ImageView) itemView.findViewById(R.id.iv_like);
            TextView like_btn = (TextView) itemView.findViewById(R.id.tv_likenum);
            DailyItemResonse.DailyItemInfo data = (DailyItemResonse.DailyItemInfo) _data.get(position);
            like_btn.setText("+" + data.likedNum);
            changLikeState(iv_like, data);
        }
    }

    /**
     * A liked value of 1 gets the red icon and any other value the gray one. This sets the view's
     * background, not its image source.
     */
    private void changLikeState(ImageView iv_like, DailyItemResonse.DailyItemInfo info) {
        if (1 == info.liked) {
            iv_like.setBackgroundResource(R.drawable.liked_red2x);
        } else {
            iv_like.setBackgroundResource(R.drawable.liked_gray2x);
        }
    }

    /**
     * Holds one row's views, filled by ButterKnife from the item_daily layout and kept as the
     * row's tag for reuse.
     */
    static class ListViewItem {
        @Bind(R.id.btn_category)
        TextView btn_category;
        @Bind(R.id.comic_img)
        SimpleDraweeView comic_img;
        @Bind(R.id.img_user)
        SimpleDraweeView img_user;
        @Bind(R.id.comic_name)
        TextView comic_name;
        @Bind(R.id.comic_title)
        TextView comic_title;
        @Bind(R.id.tv_comment)
        TextView comment;
        @Bind(R.id.iv_like)
        ImageView iv_like;
        @Bind(R.id.tv_likenum)
        TextView likenum;
        @Bind(R.id.ll_like)
        LinearLayout ll_like;

        public ListViewItem(View v) {
            ButterKnife.bind(this, v);
        }
    }

}
