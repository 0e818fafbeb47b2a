/*
 * Drives a question list where each row shows a question from _data and an EditText holding the
 * user's answer. Answers live in the mData maps under "list_item_inputvalue", indexed by the same
 * position as _data, so setData must supply at least as many maps as there are questions before
 * rows are drawn. Each answer EditText carries its current row position as its tag, and its
 * TextWatcher reads that tag to know which map to write. A touch records the tapped row in index
 * so later redraws can give focus back to that row.
 */
package com.jalnorix.mengju.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventGuessAdapter extends BaseListAdapter {
	/**
	 * Position of the last answer field released by a touch; -1 means none yet.
	 */
	private Integer index = -1;
	private List<Map<String, String>> mData;
	private Map<String, String> editorValue = new HashMap<String, String>();

	/**
	 * 设置数据
	 * @param data
	 */
	public void setData(List<Map<String, String>> data) {
		this.mData = data;
		editorValue.clear();
	}

	@Override
	protected View getRealView(final int position, View convertView,
			ViewGroup parent) {
		final ListViewItem item;
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_event_guess, null);
			item = new ListViewItem(convertView);
			item.et_answer.setTag(position);
			item.et_answer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// 记录被点击的行
						index = (Integer) v.getTag();
					}
					return false;
				}
			});
			item.et_answer.addTextChangedListener(new MyTextWatcher(item));
			convertView.setTag(item);
		} else {
			item = (ListViewItem) convertView.getTag();
			// The tag is updated before setText below, so the watcher's write triggered by setText
			// lands in this row's map rather than the row the view showed before.
			item.et_answer.setTag(position);
		}
		// _data entries here are plain question strings.
		String guessQuesstion = (String) _data.get(position);
		item.tv_title.setText(guessQuesstion);

		// 显示答题
		Object value = mData.get(position).get("list_item_inputvalue");
		// A missing or empty answer shows an empty field with the hint instead.
		if (value == null || "".equals(value)) {
			item.et_answer.setText("");
			item.et_answer.setHint("我不会");
		} else {
			item.et_answer.setText(value.toString());
		}

		// Recycled rows may still hold focus from another row, so focus is cleared first and
		// requested only when this is the recorded row.
		item.et_answer.clearFocus();
		if (index != -1) {
			if (index == position) {
				// 如果当前的行正好是被点击的行，直接获得焦点
				item.et_answer.requestFocus();
			}
		}
		return convertView;
	}

	private class MyTextWatcher implements TextWatcher {
		private ListViewItem mItem;

		public MyTextWatcher(ListViewItem item) {
			mItem = item;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s != null) {
				// Empty text is written too, so a deleted answer does not come back.
				int position = (Integer) mItem.et_answer.getTag();
				mData.get(position).put("list_item_inputvalue",
						s.toString());
			}

		}

	};

	public class ListViewItem {
		@Bind(R.id.tv_title)
		TextView tv_title;
		@Bind(R.id.et_answer)
		EditText et_answer;

		ListViewItem(View v) {
			ButterKnife.bind(this, v);
		}

	}
}
