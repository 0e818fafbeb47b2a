/*
 * Wraps the caller's adapter so that each header and footer fills a full row of the grid.
 * WrapAdapter orders positions as header rows, then data cells, then footer rows; when footers
 * exist, the data cells are padded to a full row. The first cell of each extra row is a
 * FullWidthLayout and the other cells are PlaceHolder views. onMeasure pushes the measured column
 * count into the adapter, and the click wrapper maps grid positions back to data indexes.
 */
package com.jalnorix.mengju.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以加 header / footer 的 GridView。每个 header / footer 占整行：行首格子放一个撑满整行宽度的容器，
 * 同一行其余格子放不可见的占位 View（高度跟行首一致）。
 * setOnItemClickListener 收到的 position 已去掉 header 部分，即数据的下标。
 */
public class HeaderFooterGridView extends GridView {

	private final List<View> mHeaders = new ArrayList<View>();
	private final List<View> mFooters = new ArrayList<View>();
	private WrapAdapter mWrapAdapter;

	public HeaderFooterGridView(Context context) {
		super(context);
	}

	public HeaderFooterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		// The view is wrapped once here, and getView returns this same wrapper on every layout
		// pass.
		mHeaders.add(new FullWidthLayout(v));
		if (mWrapAdapter != null) {
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	public void addFooterView(View v) {
		mFooters.add(new FullWidthLayout(v));
		if (mWrapAdapter != null) {
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mWrapAdapter != null) {
			// Unregistering from the old inner adapter stops its change notifications from
			// reaching the replaced wrapper.
			mWrapAdapter.release();
		}
		mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
		super.setAdapter(mWrapAdapter);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With 2 headers in a 3-column grid, the headers fill positions 0–5, so grid
				// position 7 maps to data index 1. Header, padding and footer cells fall outside
				// 0..count-1 and are dropped.
				int dataPosition = position - mHeaders.size() * columns();
				if (mWrapAdapter != null && dataPosition >= 0 && dataPosition < mWrapAdapter.mAdapter.getCount()) {
					listener.onItemClick(parent, view, dataPosition, id);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 列数（auto_fit 时）测量后才知道，变化时让占位格子重新排
		if (mWrapAdapter != null && mWrapAdapter.mColumns != columns()) {
			mWrapAdapter.mColumns = columns();
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	private int columns() {
		// If getNumColumns returns a value below 1, clamping it to 1 keeps the adapter's division
		// and modulo from using zero or a negative count.
		return Math.max(1, getNumColumns());
	}

	/** 宽度取整个 GridView 的内容宽度，而不是一格的宽度。 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(View child) {
			super(child.getContext());
			addView(child);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeaderFooterGridView.this.getMeasuredWidth() - HeaderFooterGridView.this.getPaddingLeft()
					- HeaderFooterGridView.this.getPaddingRight();
			// The incoming cell-width spec is ignored in favor of the grid's width minus its
			// padding, while the height spec passes through unchanged.
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** 与同一行行首格子等高、不可见的占位。 */
	private class PlaceHolder extends View {
		private final int mColumn;

		PlaceHolder(Context context, int column) {
			super(context);
			mColumn = column;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			int index = HeaderFooterGridView.this.indexOfChild(this);
			// 同一行的格子在子 View 里是连续的，行首在前面 mColumn 个位置
			if (index - mColumn >= 0 && mColumn > 0) {
				// If the row head is not among the grid's children, the index check fails and the
				// placeholder gets height 0.
				height = HeaderFooterGridView.this.getChildAt(index - mColumn).getMeasuredHeight();
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	private class WrapAdapter extends BaseAdapter {
		final ListAdapter mAdapter;
		/**
		 * This is a snapshot taken at creation; the grid's onMeasure overwrites it when the column
		 * count changes.
		 */
		int mColumns = columns();
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				// Forwarding the inner adapter's change makes the grid recount its header, padding
				// and footer cells.
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		WrapAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		private int headerCells() {
			return mHeaders.size() * mColumns;
		}

		/** 数据补齐到整行，footer 才能从新的一行开始。 */
		private int dataCells() {
			int count = mAdapter.getCount();
			if (mFooters.isEmpty() || count % mColumns == 0) {
				return count;
			}
			// Seven items in 3 columns with a footer give 7 + 3 - 1 = 9 cells, so the footer row
			// starts at column 0.
			return count + mColumns - count % mColumns;
		}

		@Override
		public int getCount() {
			// For example, 1 header, 7 items, 1 footer and 3 columns give 3 + 9 + 3 = 15 cells.
			return headerCells() + dataCells() + mFooters.size() * mColumns;
		}

		private int dataPosition(int position) {
			return position - headerCells();
		}

		private boolean isData(int position) {
			int p = dataPosition(position);
			return p >= 0 && p < mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return isData(position) ? mAdapter.getItem(dataPosition(position)) : null;
		}

		@Override
		public long getItemId(int position) {
			return isData(position) ? mAdapter.getItemId(dataPosition(position)) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header, footer and filler cells report as disabled, so the grid does not select or
			// click them.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return isData(position) && mAdapter.isEnabled(dataPosition(position));
		}

		@Override
		public int getViewTypeCount() {
			// Non-data cells use ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which needs no slot, so the
			// inner adapter's type count is enough.
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// header、footer、占位格子不进回收池
			return isData(position) ? mAdapter.getItemViewType(dataPosition(position))
					: AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isData(position)) {
				return mAdapter.getView(dataPosition(position), convertView, parent);
			}
			int footerStart = headerCells() + dataCells();
			// A region's cells map to views by dividing by mColumns: with 3 columns, position 3 is
			// header 1 and positions 4–5 become placeholders.
			if (position < headerCells() && position % mColumns == 0) {
				return mHeaders.get(position / mColumns);
			}
			if (position >= footerStart && (position - footerStart) % mColumns == 0) {
				return mFooters.get((position - footerStart) / mColumns);
			}
			// A fresh placeholder is built on each call because these cells are not recycled.
			// Every region starts on a multiple of mColumns, so position % mColumns is the
			// placeholder's column within its row.
			return new PlaceHolder(parent.getContext(), position % mColumns);
		}
	}
}
