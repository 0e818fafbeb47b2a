/*
 * Turns a list of MyCommentFix comments into comment_item rows. Each row shows an avatar,
 * nickname, floor, time, either an image or text, and at most one nested reply. getRealView reuses
 * the ListViewItem holder stored as a recycled row's tag and rebinds every view from the item at
 * the given position. Because of this, each visibility and click listener is reset on every call.
 * Image taps hand the activity given to a constructor to UiUtils.show1PictureDetail.
 */
package com.jalnorix.mengju.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.entity.MyCommentFix;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

public class CommentAdapter extends BaseListAdapter {
    private Activity mActivity;
    private int type;
    private int aid;

    public CommentAdapter() {

    }

    public CommentAdapter(Activity activity, int type) {
        this.mActivity = activity;
        this.type = type;
    }

    public CommentAdapter(Activity activity, int type, int aid) {
        this.mActivity = activity;
        this.type = type;
        this.aid = aid;
    }

    @Override
    public View getRealView(final int position, View convertView, ViewGroup parent) {
        final ListViewItem item;
        // A view without a holder tag is not reused: a new row is inflated, and its
        // ButterKnife-bound ListViewItem is attached as the tag for later reuse.
        if (null == convertView || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, null);
            item = new ListViewItem(convertView);
            convertView.setTag(item);
        } else {
            item = (ListViewItem) convertView.getTag();
        }

        final MyCommentFix info = (MyCommentFix) _data.get(position);
        String images = info.avatar;
        FrescoHelper.displayImage2Cir(item.comment_img, images, true);

        item.comment_username.setText(info.nickname);
        // The floor gets a trailing hash, so floor 3 is shown as "3#".
        item.comment_floor.setText(info.floor + "#");

        String myDate = StringUtils.friendly_time(DateUtil.formatYMDHMSDate(info.createTime));
        item.comment_time.setText(myDate);
        // A non-empty image replaces the text: the picture is loaded at 80 by 80 and the content
        // text is hidden, while a null or empty image shows the text instead. Both branches set
        // both visibilities because a reused row may still carry the other state.
        if (info.image != null && !"".equals(info.image)) {
            item.simgCover.setVisibility(View.VISIBLE);
            item.comment_content.setVisibility(View.GONE);

            int w = 80, h = 80;
            FrescoHelper.displayImageResize(item.simgCover, info.image, w, h, 1f);
        } else {
            item.simgCover.setVisibility(View.GONE);
            item.comment_content.setVisibility(View.VISIBLE);

            item.comment_content.setText(info.content);
        }

        // The listener is replaced on every bind so it opens the current item's image. A GONE view
        // takes no clicks, so it only fires for items that have an image.
        item.simgCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.show1PictureDetail(mActivity, info.image);
            }
        });

        // Clears reply views left over from the row's previous item; without this, replies would
        // pile up each time the row is reused.
        item.llRelies.removeAllViews();
        if (info.reply == null) {
            item.llRelies.setVisibility(View.GONE);
        } else {
            item.llRelies.setVisibility(View.VISIBLE);
            // Only one reply is shown, inflated fresh into llRelies on each bind. The "" +
            // concatenations below turn a null nickname or content into the text "null".
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_reply, null);
            item.llRelies.addView(itemView);
            TextView tv_reply_name = (TextView) itemView.findViewById(R.id.tv_reply_name);
            TextView tv_reply_content = (TextView) itemView.findViewById(R.id.tv_reply_content);
            SimpleDraweeView simg_pic = (SimpleDraweeView) itemView.findViewById(R.id.simg_pic);
            tv_reply_name.setText("" + info.reply.getNickname());
            if (info.reply.getImage() != null && !"".equals(info.reply.getImage())) {
                simg_pic.setVisibility(View.VISIBLE);
                tv_reply_content.setVisibility(View.GONE);
                int w = 80, h = 80;
                FrescoHelper.displayImageResize(simg_pic, info.reply.getImage(), w, h, 1f);
            } else {
                simg_pic.setVisibility(View.GONE);
                tv_reply_content.setVisibility(View.VISIBLE);
                tv_reply_content.setText("" + info.reply.getContent());
            }
            simg_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.show1PictureDetail(mActivity, info.reply.getImage());
                }
            });
        }

        return convertView;
    }

    public class ListViewItem {
        @Bind(R.id.simg_cover)
        SimpleDraweeView simgCover;
        @Bind(R.id.comment_content)
        TextView comment_content;
        @Bind(R.id.ll_relies)
        LinearLayout llRelies;
        @Bind(R.id.comment_img)
        SimpleDraweeView comment_img;
        @Bind(R.id.comment_username)
        TextView comment_username;
        @Bind(R.id.comment_floor)
        TextView comment_floor;
        @Bind(R.id.comment_time)
        TextView comment_time;

        ListViewItem(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
