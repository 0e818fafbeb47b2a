/*
 * Binds a list of ComicNewsItemList entries to rows of one layout, each showing a title and a
 * cover image. Rows are recycled through a ListViewItem kept as the view's tag, so a row's child
 * views are looked up only once, when the row is first inflated.
 */
package com.jalnorix.mengju.ui.info;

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

    public List<ComicNewsItemList> listDatas = new ArrayList<ComicNewsItemList>();// 数据
    public Context mContext;

    /**
     * Keeps the caller's list itself, so clearList empties that same object.
     */
    public AcgInfoAdapter(List<ComicNewsItemList> list, Context mContext) {
        super();
        listDatas = list;
        this.mContext = mContext;
    }

    public void clearList() {
        listDatas.clear();
    }

    /**
     * Replaces the list reference rather than appending, so the adapter then shows exactly the
     * given list.
     */
    public void addList(List<ComicNewsItemList> list) {
        listDatas = list;
    }

    @Override
    public int getCount() {
        // A null list, whether from the constructor or from addList, counts as zero rows.
        if (listDatas != null)
            return listDatas.size();
        else
            return 0;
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
        ListViewItem viewItem = null;
        // With no recycled row to reuse, a new one is inflated and its holder is stored as the tag
        // for later calls.
        if (convertView == null) {
            convertView = (View) LayoutInflater.from(mContext)
                    .inflate(R.layout.item_acg_info, null);
            viewItem = new ListViewItem(convertView);
            convertView.setTag(viewItem);
        } else {
            viewItem = (ListViewItem) convertView.getTag();
        }
        ComicNewsItemList entity = listDatas.get(position);
        viewItem.home_title.setText(entity.title);
        FrescoHelper.displayImageview(viewItem.home_img, entity.coverImage,
                null, mContext.getResources(), true, 15);
        // The same fixed values, 400 and 474, are set on every row whatever the size of the cover
        // image.
        viewItem.home_img.setImageHeight(400);
        viewItem.home_img.setImageWidth(474);
        return convertView;
    }

    public class ListViewItem {

        public PLAImageView home_img;
        public TextView home_title;

        public ListViewItem(View v) {
            home_img = (PLAImageView) v.findViewById(R.id.img_icon);
            home_title = (TextView) v.findViewById(R.id.tv_title);
        }

    }

}
