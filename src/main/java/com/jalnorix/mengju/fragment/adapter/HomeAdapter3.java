/*
 * Binds SpecialDataInfo items from _data to item_home rows, showing the cover, title, count, like
 * count and a like icon that is red or gray depending on whether UserLikeHelper holds a record for
 * the item's id. Tapping the icon toggles that record and the UiUtils collection, moves the like
 * count by one, writes the item back into _data and sends Config.APP_COLLECTION_BROADCAST carrying
 * position, id and category. The click handler redraws nothing; updateItem is what refreshes one
 * visible row's icon and count from _data and the helper. Tapping a row opens ImageListActivity,
 * and isTop() switches rows into ranked mode with numbered badges.
 */
package com.jalnorix.mengju.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.Config;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.db.UserLikeHelper;
import com.jalnorix.mengju.entity.CollectionInfo;
import com.jalnorix.mengju.entity.SpecialDataInfo;
import com.jalnorix.mengju.ui.ImageListActivity;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.HashMap;

public class HomeAdapter3 extends BaseListAdapter {
    /**
     * Used only by updateItem to turn an adapter position into an on-screen child view.
     */
    private ZrcListView mListView ;
    private Context mContext ;
    private boolean isTop;
    /**
     * Created in the four-argument constructor; every like lookup, save and delete goes through
     * it.
     */
    private UserLikeHelper cHelper;
    /**
     * Passed on unchanged in the like broadcast and in the extras that open ImageListActivity.
     */
    private String mCategory;

    public HomeAdapter3(Context mContext,boolean isTop,ZrcListView mListView,String category) {
        this.mContext = mContext;
        this.cHelper = new UserLikeHelper(mContext);
        this.mListView = mListView;
        mCategory = category;
    }

    public HomeAdapter3() {
    }

    /**
     * Only ever sets ranked mode on; rows already bound keep their look until they are bound
     * again.
     */
    public void isTop(){
        this.isTop = true;
    }

    @Override
    protected View getRealView(final int position, View convertView, final ViewGroup parent) {
        ListViewItem item = null;
        // A recycled view without a holder tag is inflated fresh rather than cast, so the cast in
        // the else branch always finds a ListViewItem.
        if (null == convertView || null == convertView.getTag()) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_home, null);
            item = new ListViewItem(convertView);
            convertView.setTag(item);
        } else {
            item = (ListViewItem) convertView.getTag();
        }
        // _data must hold SpecialDataInfo here, and its cover image must not be null because
        // contains is called on it.
        final SpecialDataInfo info = (SpecialDataInfo) _data.get(position);
        String images = info.getCoverImage();
        // A URL that already contains imageMogr2 or imageView2 is shown as given; any other is
        // first passed through UiUtils.cutPhoto with the search-cover type.
        if (images.contains("imageMogr2") || images.contains("imageView2")) {
            FrescoHelper.displayImageview(item.home_img, images, null, mContext.getResources(), false, 0);
        }
        else{
            FrescoHelper.displayImageview(item.home_img,UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_SEARCHCOVER, images),null, mContext.getResources(),false,0);
        }
        
        
        
        // Appending "" turns each value into text, so a null title shows as "null" instead of
        // failing.
        item.home_title.setText(info.getTitle() + "");
        item.home_icon_number.setText(info.getCount() + "");
        item.home_great_number.setText(info.getLike() + "");
        final int id = info.id;
        // The like state is read from the helper on every bind, so a recycled row never keeps the
        // previous item's icon.
        CollectionInfo collect = cHelper.findDownloadById(id);
        changeCollectionState(collect, item.home_great);
        item.home_great.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // The record is looked up again at click time, so the toggle follows the stored
                // state even if it changed after binding. Example: like count 12 with no record
                // saves one and gives 13; a second tap finds it, deletes it and gives 12.
                CollectionInfo cinfo = cHelper.findDownloadById(id);
                if(cinfo == null){
                    cHelper.save(new CollectionInfo(id, "", info.title, 0, info.coverImage));
                    UiUtils.saveCollection(mContext, id);
                    info.setLike(info.getLike()+1);
                }else{
                    // Records are removed by the id written as a string, matching the id passed to
                    // save.
                    cHelper.deleteFileByFileName(id + "");
                    UiUtils.deleteCollection(mContext, id);
                    info.setLike(info.getLike()-1);
                    
                }
                _data.set(position, info);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("position", position);
                params.put("id", id);
                params.put("category", mCategory);
                UiUtils.sendReceiver(mContext, Config.APP_COLLECTION_BROADCAST, params);
            }
        });
        // Positions 0, 1 and 2 get the first three badges with white text; position 3 onward gets
        // the fourth badge with top_color text. The label is position plus one, so position 4
        // shows "5".
        if (isTop) {
            item.tv_top.setTextColor(mContext.getResources().getColor(R.color.white));
            if (position == 0) {
                item.img_top.setBackgroundResource(R.drawable.no1_icon);
            } else if (position == 1) {
                item.img_top.setBackgroundResource(R.drawable.no2_icon);
            } else if (position == 2) {
                item.img_top.setBackgroundResource(R.drawable.no3_icon);
            } else {
                item.img_top.setBackgroundResource(R.drawable.no4_icon);
                item.tv_top.setTextColor(mContext.getResources().getColor(R.color.top_color));
            }

            item.layout_top.setVisibility(View.VISIBLE);
            item.tv_top.setText((position + 1) + "");
        }else {
            item.layout_top.setVisibility(View.GONE);
            // In plain mode the cover spans the full width at dimen_160 high, with a 5 pixel top
            // margin and no side margins.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.dimen_160));
            int margin = 5;
            lp.setMargins(0, margin, 0, 0);
            item.home_img.setLayoutParams(lp);
        }

        // The listener captures this bind's position and item, and is replaced each time the view
        // is recycled.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext() , ImageListActivity.class);
                intent.putExtra("id", info.getId());
                intent.putExtra("title", info.getTitle());
                intent.putExtra("position", position);
                intent.putExtra("category", mCategory);
                parent.getContext().startActivity(intent);

            }
        });
        
        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row and not on every
     * bind.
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
        public ListViewItem(View convertView) {
            home_img = (SimpleDraweeView) convertView.findViewById(R.id.home_img);
            home_title = (TextView) convertView.findViewById(R.id.home_title);
            home_icon_number = (TextView) convertView.findViewById(R.id.home_icon_number);
            home_great = (ImageView) convertView.findViewById(R.id.home_great);
            home_great_number = (TextView) convertView.findViewById(R.id.home_great_number);
            layout_top = (FrameLayout) convertView.findViewById(R.id.layout_top);
            tv_top = (TextView) convertView.findViewById(R.id.tv_top);
            img_top = (ImageView) convertView.findViewById(R.id.img_top);
        }

    }

    /**
     *更改收藏
     * @param position
     * @param id
     */
    public void updateItem(int position ,int id){
        // Does nothing without a list view, for position -1 or for id 0.
        if (mListView == null || -1 == position || 0 == id) {
            return;
        }
        
        int firstVisible = mListView.getFirstVisiblePosition();
        // The child index is the position minus the first visible position. Example: position 7
        // with 5 first visible gives child 2, and position 3 gives -2, which is skipped.
        if (position - firstVisible >= 0) {
            CollectionInfo collect = cHelper.findDownloadById(id);
             
            View view = mListView.getChildAt(position - firstVisible);
            // the item is not on screen
            if (view == null) {
                return;
            }
            ImageView home_great = (ImageView) view.findViewById(R.id.home_great);
            TextView home_great_number = (TextView) view.findViewById(R.id.home_great_number);
            // The count comes from _data, which the like click handler has already updated, while
            // the icon state comes from the helper.
            SpecialDataInfo data = (SpecialDataInfo) _data.get(position);
            home_great_number.setText(data.getLike()+"");
            changeCollectionState(collect, home_great);
        }
    }
    /**
     * A missing record means not liked and gives the gray icon; any record gives the red one.
     */
    private void changeCollectionState(CollectionInfo collect, ImageView home_great) {
        if(collect == null){
            home_great.setImageResource(R.drawable.liked_gray2x);
        }else{
            home_great.setImageResource(R.drawable.liked_red2x);
        }
    }

}
