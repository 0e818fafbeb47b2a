/*
 * Shows EventGuessInfo questions as numbered titles with an answer field, keeping answer text and
 * focus in the data entries rather than in the views. Each bind removes the previous row's
 * TextWatcher, which is kept in the EditText's tag, sets the text, then attaches a watcher tied to
 * this row's entry. A touch calls check so exactly one entry is marked focused, and binding gives
 * focus and an end-of-text cursor only to that entry's field.
 */
package com.jalnorix.mengju.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.SimpeTextWather;
import com.jalnorix.mengju.entity.EventGuessInfo;

import java.util.List;

public class LineAdapter extends BaseListAdapter {

	@Override
	public View getRealView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_event_guess, parent, false);
			holder.etLine = (EditText) convertView.findViewById(R.id.et_answer);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		final EventGuessInfo line = (EventGuessInfo) _data.get(position);
		// Position 2 with question "Q" shows "3.Q".
		holder.tv_title.setText((position + 1) + "." + line.getQuestion());
		// The old watcher must come off before setText, or it would write this row's answer into
		// the entry the view showed before.
		if (holder.etLine.getTag() instanceof TextWatcher) {
			holder.etLine.removeTextChangedListener((TextWatcher) holder.etLine.getTag());
		}


		holder.etLine.setHint("我不会");
		if (TextUtils.isEmpty(line.getAnswer())) {
			holder.etLine.setText("");
		} else {
			holder.etLine.setText(line.getAnswer());
		}
		if (line.isFocus()) {
			if (!holder.etLine.isFocused()) {
				holder.etLine.requestFocus();
			}
			CharSequence text = line.getAnswer();
			// Places the cursor after the answer, e.g. "abc" gives selection 3.
			holder.etLine.setSelection(TextUtils.isEmpty(text) ? 0 : text.length());

		} else {
			if (holder.etLine.isFocused()) {
				holder.etLine.clearFocus();
			}
		}
		final ViewHolder holder1 = holder;
		holder.etLine.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 显示键盘
					boolean focus = line.isFocus();
					check(position);
					if (!focus && !holder1.etLine.isFocused()) {
						holder1.etLine.requestFocus();
						holder1.etLine.onWindowFocusChanged(true);
					}

				}
				// Returning false leaves the EditText's own touch handling in place.
				return false;
			}
		});
		TextWatcher watcher = new SimpeTextWather() {

			@Override
			public void afterTextChanged(Editable s) {
				// An empty answer is stored as null, matching the emptiness check used when
				// binding.
				if (TextUtils.isEmpty(s)) {
					line.setAnswer(null);
				} else {
					line.setAnswer(String.valueOf(s));

				}
			}
		};
		holder.etLine.addTextChangedListener(watcher);
		holder.etLine.setTag(watcher);
		return convertView;
	}


	/**
	 * Clears every entry's focus flag and sets only this position's, so at most one row is treated
	 * as focused; the adapter's data must hold EventGuessInfo entries.
	 */
	private void check(int position) {
		List<EventGuessInfo> lines = getData();
		for (EventGuessInfo info : lines) {
			info.setFocus(false);
		}
		lines.get(position).setFocus(true);
	}


	static class ViewHolder {
		TextView tv_title;
		EditText etLine;
	}
}
