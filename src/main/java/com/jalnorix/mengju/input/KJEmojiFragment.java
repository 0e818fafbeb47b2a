/*
 * Provides a comment input fragment with a text field, a send button and an image button, plus
 * helpers to show, hide and clear the soft keyboard. The hosting activity, when it implements
 * OnSendClickListener, receives the typed text on send and image-pick requests. After a send, and
 * again on stop, the keyboard is hidden.
 */
package com.jalnorix.mengju.input;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorix.mengju.R;

public class KJEmojiFragment extends Fragment{

	private EditText mEt;//输入框
	private ImageView img_comment_picture;
	private TextView tv_send;
	private OnSendClickListener listener;
	/**
	 * The root inflated in onCreateView; getEmojiTitle returns it and it stays null before that.
	 */
	private View view;
	
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_input, container, false);
        initWidget(view);
        return view;
    }
	private void initWidget(View view) {
		mEt = (EditText) view.findViewById(R.id.et_commit);
		tv_send = (TextView)view.findViewById(R.id.tv_send);
		// The send button gets its listener only if a listener exists at this point, so it is
		// wired only when the activity implements the interface. The image button checks the
		// listener at click time, so a later setOnSendClickListener reaches it.
		if(getActivity() instanceof OnSendClickListener){
			listener =(OnSendClickListener)getActivity();
		}
		if(listener!=null){
			tv_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands over the live Editable rather than a copy; the text is not cleared
					// here, only the hint is set.
					listener.onClickSendButton(mEt.getText());
					mEt.setHint("说点什么吧");
					hideAllKeyBoard();
				}
			});
		}
		view.findViewById(R.id.img_comment_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onSelectImg();
				}
			}
		});
	}

	public void setOnSendClickListener(OnSendClickListener l){
		this.listener =l;
	}
	
	 /**
	  * Needs onCreateView to have run, since mEt is null before then.
	  */
	 public void clean(){
			mEt.setText(null);
			mEt.setHint(null);
		}
	
	public void hideAllKeyBoard() {
        hideSoftKeyboard();
    }
	
	/**
	 * Needs an attached activity, because getActivity() supplies the InputMethodManager.
	 */
	public void hideSoftKeyboard() {
        mEt.clearFocus();
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(mEt.getWindowToken(), 0);
    }

    /**
     * Focus is requested first so the forced show targets this field; the toggle then forces the
     * keyboard open as well.
     */
    public void showSoftKeyboard() {
        mEt.requestFocus();
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(mEt, InputMethodManager.SHOW_FORCED);
        im.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    
    public View getEmojiTitle(){
    	return view;
    }

	public Editable getTextString() {
		return mEt.getText();
	}
	public EditText getEditText(){
		return mEt;
	}
	
	public void setEditTextHint(String hint){
		mEt.setHint(hint);
	}
	@Override
	public void onStop(){
		super.onStop();
		hideSoftKeyboard();
	}
}
