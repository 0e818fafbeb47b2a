/*
 * A search header that inflates its own layout and pairs an EditText with a clear button. A
 * TextWatcher shows the button only while the field has text. Tapping the button empties the
 * field, and that hides the button again through the same watcher. Callers attach a key listener
 * to react to search keys and read the trimmed query with getEditText.
 */
package com.jalnorix.mengju.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnorix.mengju.R;

public class SearchLinearLayout extends LinearLayout {

	private EditText edit_search;
	private ImageView iv_clear;

	public SearchLinearLayout(Context context) {
		super(context);
		// Inflation must come before initView, since findViewById there looks up the inflated
		// children.
		inflate(context, R.layout.layout_search_header, this);
		initView();
	}

	private void initView() {
		edit_search = (EditText) findViewById(R.id.search_edittext);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);

		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 有输入时显示清除按钮
				if (s.length() == 0) {
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);
				}
			}
		});

		// Setting "" fires afterTextChanged with length 0, so the button hides itself without
		// extra code here.
		iv_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 清空输入
				edit_search.setText("");
			}
		});
	}

	/**
	 * 监听查询框的按键事件
	 * 
	 * @param listener
	 */
	public void setOnSearchClikcListener(View.OnKeyListener listener) {
		// A null listener is ignored, so any previously set key listener stays in place.
		if (listener != null) {
			edit_search.setOnKeyListener(listener);
		}
	}
	
	public void setHintText(String text) {
		edit_search.setHint(text);
	}
	
	public String getEditText() {
		// Trimmed, so a query of only spaces comes back as "".
		return edit_search.getText().toString().trim();
	}

}
