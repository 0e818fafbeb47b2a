/*
 * Binds topic entries from the base adapter's _data into item_home rows showing a cover, a title,
 * an item count, a like count and a heart icon. The heart reflects whether the entry's id is in
 * the local UserLikeHelper store, and tapping it adds or removes the entry, calls the matching
 * UiUtils method and sends the change through UiUtils.sendReceiver. In ranking mode each row also
 * shows a position badge and its 1-based place; otherwise the badge is hidden and the cover gets a
 * fixed height. Tapping the row opens ImageListActivity for the entry.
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

import java.util.HashMap;

/**
 * listview的适配器
 * 
 */
public class HomeAdapter extends BaseListAdapter {

	/**
	 * Both mContext and cHelper are set only by the two-argument constructor, and getRealView uses
	 * both, so rows need that constructor.
	 */
	private Context mContext;
	/**
	 * Chooses between the ranking layout and the plain layout for every row bound after it is set.
	 */
	private boolean isTop;
	private UserLikeHelper cHelper;

	public HomeAdapter() {
		super();
	}

	public HomeAdapter(Context context, boolean isTop) {
		super();
		mContext = context;
		this.isTop = isTop;
		cHelper = new UserLikeHelper(context);
	}

	/**
	 * Switches ranking mode on after construction.
	 */
	public void isTop() {
		isTop = true;
	}

	@Override
	protected View getRealView(int position, View convertView, final ViewGroup parent) {
		ListViewItem holder;
		// A view without a holder tag is treated like a missing one and re-inflated.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, null);
			holder = new ListViewItem(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ListViewItem) convertView.getTag();
		}
		final SpecialDataInfo info = (SpecialDataInfo) _data.get(position);
		final int id = info.id;
		final String title = info.title;

		String images = info.getCoverImage();
		// 如果本身已经截取了 ，就不需要在切了
		if (images.contains("imageMogr2") || images.contains("imageView2")) {
			FrescoHelper.displayImageview(holder.home_img, images, null, mContext.getResources(), false, 0.0f);
		} else {
			// Covers without one of the two markers are rewritten by UiUtils.cutPhoto for the
			// front-cover type.
			FrescoHelper.displayImageview(holder.home_img,
					UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER, images), null, mContext.getResources(),
					false, 0.0f);
		}

		holder.home_title.setText(info.getTitle() + "");
		holder.home_icon_number.setText(info.getCount() + "");
		holder.home_great_number.setText(info.getLike() + "");

		UiUtils.getCollection(mContext);
		// The icon is painted from the store's state at bind time; a null lookup means the entry
		// is not saved.
		final CollectionInfo collect = cHelper.findDownloadById(id);
		changeCollectionState(collect, holder.home_great);
		holder.home_great.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int count;
				// Add or remove is chosen from a fresh lookup made at click time. The broadcast sends
				// count 1 for a save and -1 for a removal.
				CollectionInfo current = cHelper.findDownloadById(id);
				if (current == null) {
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
				// After the store changes, a second lookup repaints the tapped icon so it matches
				// what was actually saved or removed.
				changeCollectionState(cHelper.findDownloadById(id), (ImageView) view);
			}
		});

		// Badges follow the position: positions 0 to 2 get their own icons with white text, and
		// every later position shares no4_icon with top_color text. The label is position + 1, so
		// position 4 reads "5".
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
			holder.layout_top.setVisibility(View.GONE);
			// Outside ranking mode the cover is set to full width and the dimen_160 height, with a
			// 5-pixel top margin, since setMargins takes pixels.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) mContext.getResources().getDimension(R.dimen.dimen_160));
			lp.setMargins(0, 5, 0, 0);
			holder.home_img.setLayoutParams(lp);
		}

		// The row listener is replaced on every bind, so the id and title sent are those of the
		// entry now shown.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(parent.getContext(), ImageListActivity.class);
				intent.putExtra("id", info.getId());
				intent.putExtra("title", info.getTitle());
				parent.getContext().startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * A null entry means the id is not in the store and gets the gray heart; any stored entry gets
	 * the red one.
	 */
	private void changeCollectionState(CollectionInfo collect, ImageView home_great) {
		if (collect == null) {
			home_great.setImageResource(R.drawable.liked_gray2x);
		} else {
			home_great.setImageResource(R.drawable.liked_red2x);
		}
	}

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
