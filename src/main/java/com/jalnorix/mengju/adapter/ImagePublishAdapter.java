/*
 * Backs a grid of picked image paths followed by one "add" cell, up to nine images. getCount adds
 * the extra cell and isShowAddItem recognises it as the position just past the last path. Each
 * cell is inflated fresh with no view reuse.
 */
package com.jalnorix.mengju.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.util.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewHolder")
public class ImagePublishAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mDataList = new ArrayList<String>();

	public ImagePublishAdapter(Context context, List<String> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		// Null data gives a single add cell, exactly 9 paths give 9 cells with no add cell, and
		// any other size gives size + 1; e.g. 3 paths make 4 cells with the add cell at position
		// 3.
		return mDataList == null ? 1 : mDataList.size() == 9 ? 9 : mDataList.size() + 1; // 添加一张图片
	}

	@Override
	public Object getItem(int position) {
		// The add cell and out-of-range positions return null.
		return mDataList != null && position >= 0
				&& position < mDataList.size() ? mDataList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.item_publish, null);
		ImageView imageIv = (ImageView) view.findViewById(R.id.item_grid_image);
		if (isShowAddItem(position)) {
			imageIv.setImageResource(R.drawable.btn_add_pic);
			imageIv.setBackgroundResource(R.color.bg_gray);
		} else {
			String item = mDataList.get(position);
			ImageDisplayer.getInstance(mContext).displayBmp(imageIv, "", item);
		}
		return view;
	}

	private boolean isShowAddItem(int position) {
		// With 9 paths the count stops at 9, so position 9 is never asked for and the add cell
		// does not appear.
		return position == (mDataList == null ? 0 : mDataList.size());
	}
}
