/*
 * Renders item_home rows from a list this adapter keeps itself, replaced through setData or
 * setList, and overrides getView, getCount, getItem and getItemId rather than using the base list.
 * Each row shows cover, title, counts and a heart icon tied to the local UserLikeHelper store.
 * Tapping the heart toggles the saved state, calls UiUtils.saveCollection or deleteCollection, and
 * sends the id with a +1 or -1 count through UiUtils.sendReceiver. Calling isTop switches later
 * binds to ranking badges. Unlike HomeAdapter, the row itself gets no click handler.
 */
package com.jalnorix.mengju.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jalnorix.mengju.Config;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.db.UserLikeHelper;
import com.jalnorix.mengju.entity.CollectionInfo;
import com.jalnorix.mengju.entity.SpecialDataInfo;
import com.jalnorix.mengju.util.UiUtils;

import java.util.HashMap;
import java.util.List;

/** 与HomeAdapter相同，但数据来自自身持有的列表 */
public class HomeAdapter2 extends BaseListAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Replaced wholesale by setData and setList; the adapter has to be notified afterwards for new
     * rows to appear.
     */
    private List<SpecialDataInfo> list;
    /**
     * False until isTop() is called; nothing on this instance sets it back to the plain layout.
     */
    private boolean isTop;
    private DisplayImageOptions options;
    private UserLikeHelper cHelper;

    public HomeAdapter2(Context mContext, List<SpecialDataInfo> list) {
        super();
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.list = list;
        isTop = false;
        cHelper = new UserLikeHelper(mContext);
    }

    public void isTop() {
        isTop = true;
    }

    public void setData(List<SpecialDataInfo> list) {
        this.list = list;
    }

    public void setList(List<SpecialDataInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is not asked for any position.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        // Item lookups return null and id 0; all row data is read by position in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListViewItem holder;
        // Only a null convertView is inflated; any reused view is assumed to carry the holder set
        // below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home, null);
            holder = new ListViewItem(convertView);
            convertView.setTag(holder);
        } else
            holder = (ListViewItem) convertView.getTag();

        final SpecialDataInfo info = list.get(position);
        String images = info.getCoverImage();
        // 如果本身已经截取了 ，就不需要在切了
        if (images.contains("imageMogr2") || images.contains("imageView2")) {
            FrescoHelper.displayImageview(holder.home_img, images, null, mContext.getResources(), false, 0.0f);
        } else {
            // Cover URLs without either marker go through cutPhoto with the front-cover type
            // first.
            FrescoHelper.displayImageview(
                    holder.home_img,
                    UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER, images),
                    null,
                    mContext.getResources(),
                    false,
                    0.0f);
        }

        // Title, item count and like count are shown by string concatenation, so a null value
        // shows as "null".
        holder.home_title.setText(info.getTitle() + "");
        holder.home_icon_number.setText(info.getCount() + "");
        holder.home_great_number.setText(info.getLike() + "");

        final int id = info.id;
        final String title = info.title;
        UiUtils.getCollection(mContext);
        // The heart is painted from the store at bind time; a null result means the id is not
        // saved.
        final CollectionInfo collect = cHelper.findDownloadById(id);
        changeCollectionState(collect, holder.home_great);

        holder.home_great.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int count;
                // The choice is made from a fresh lookup at tap time. A save broadcasts count 1 with the
                // id, and a removal broadcasts -1.
                if (cHelper.findDownloadById(id) == null) {
                    count = 1;
                    cHelper.save(new CollectionInfo(id, "", title, 0, info.coverImage));
                    UiUtils.saveCollection(mContext, id);
                } else {
                    count = -1;
                    cHelper.deleteFileByFileName(id + "");
                    UiUtils.deleteCollection(mContext, id);

                }
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("id", id);
                hashMap.put("count", count);
                UiUtils.sendReceiver(mContext, Config.APP_COLLECTION_BROADCAST, hashMap);
                // Repaints the tapped icon from a new lookup, so it shows the store's state after
                // the save or delete.
                changeCollectionState(cHelper.findDownloadById(id), (ImageView) view);
            }
        });
        // Badge choice follows the position: positions 0, 1 and 2 get the no1 to no3 icons with
        // white text, and position 3 onward shares no4_icon with top_color text. The label is
        // position + 1, e.g. position 7 shows "8".
        if (isTop) {
            holder.tv_top.setTextColor(mContext.getResources().getColor(R.color.white));
            if (position == 0) {
                holder.img_top.setBackgroundResource(R.drawable.no1_icon);
            } else if (position == 1) {
                holder.img_top.setBackgroundResource(R.drawable.no2_icon);
            } else if (position == 2) {
                holder.img_top.setBackgroundResource(R.drawable.no3_icon);
            } else {
                holder.img_top.setBackgroundResource(R.drawable.no4_icon);
                holder.tv_top.setTextColor(mContext.getResources().getColor(R.color.top_color));
            }
            holder.layout_top.setVisibility(View.VISIBLE);
            holder.tv_top.setText((position + 1) + "");
        } else {
            // Plain mode hides the badge and fixes the cover at full width and the dimen_160
            // height, with a 5-pixel top margin.
            holder.layout_top.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) mContext.getResources().getDimension(R.dimen.dimen_160));
            lp.setMargins(0, 5, 0, 0);
            holder.home_img.setLayoutParams(lp);
        }

        return convertView;
    }

    /**
     * A null entry shows the gray heart; any stored entry shows the red one.
     */
    private void changeCollectionState(CollectionInfo collect, ImageView home_great) {
        if (collect == null) {
            home_great.setImageResource(R.drawable.liked_gray2x);
        } else {
            home_great.setImageResource(R.drawable.liked_red2x);
        }
    }

    /**
     * Holds the row's views, found once per inflation and reused through the view tag.
     */
    public class ListViewItem {
        public SimpleDraweeView home_img;
        public TextView home_title;
        public TextView home_icon_number;
        public ImageView home_great;
        public TextView home_great_number;
        public FrameLayout layout_top;
        public TextView tv_top;
        public ImageView img_top;

        public ListViewItem(View view) {
            home_img = (SimpleDraweeView) view.findViewById(R.id.home_img);
            home_title = (TextView) view.findViewById(R.id.home_title);
            home_icon_number = (TextView) view.findViewById(R.id.home_icon_number);
            home_great = (ImageView) view.findViewById(R.id.home_great);
            home_great_number = (TextView) view.findViewById(R.id.home_great_number);
            layout_top = (FrameLayout) view.findViewById(R.id.layout_top);
            tv_top = (TextView) view.findViewById(R.id.tv_top);
            img_top = (ImageView) view.findViewById(R.id.img_top);
        }
    }

}
