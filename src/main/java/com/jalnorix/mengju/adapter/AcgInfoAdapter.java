/*
 * Binds a list of ComicNewsItemList entries to a BaseAdapter, showing each item's title and cover
 * image in an item_acg_info row. The adapter holds the caller's list by reference, so clearList
 * and addList change what getCount and getView see. Neither method calls notifyDataSetChanged, so
 * the caller must do that. getView reuses rows through a ListViewItem holder stored as the view's
 * tag.
 */
package com.jalnorix.mengju.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.entity.ComicNewsItemList;
import com.jalnorix.mengju.pla.PLAImageView;

import java.util.ArrayList;
import java.util.List;

public class AcgInfoAdapter extends BaseAdapter {

    public List<ComicNewsItemList> listDatas = new ArrayList<>();
    public Context mContext;

    public AcgInfoAdapter(List<ComicNewsItemList> listDatas, Context context) {
        // Keeps the caller's list object itself, so clearList also empties that same list for its
        // owner.
        this.listDatas = listDatas;
        this.mContext = context;
    }

    public void clearList(){
        listDatas.clear();
    }

    public void addList(List<ComicNewsItemList> list){
        // Replaces the reference rather than appending to it; a null list makes getCount report 0
        // rows.
        listDatas = list;
    }
    @Override
    public int getCount() {
        return listDatas != null ? listDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewItem viewItem;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_acg_info,null);
            viewItem = new ListViewItem(convertView);
            // The holder is found again through this tag when the list hands the view back as
            // convertView.
            convertView.setTag(viewItem);
        } else
            viewItem = (ListViewItem) convertView.getTag();

        ComicNewsItemList info = listDatas.get(position);
        viewItem.home_title.setText(info.title);
        FrescoHelper.displayImageview(viewItem.home_img, info.coverImage, null, mContext.getResources(), true, 15);
        viewItem.home_img.setImageHeight(400);
        viewItem.home_img.setImageWidth(474);
        return convertView;
    }

    public class ListViewItem {

        public PLAImageView home_img;
        public TextView home_title;

        public ListViewItem(View view) {
            home_img = (PLAImageView) view.findViewById(R.id.img_icon);
            home_title = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
