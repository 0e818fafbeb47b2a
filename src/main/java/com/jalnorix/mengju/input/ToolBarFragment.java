/*
 * Provides a bottom toolbar fragment with a comment field and share, send and like buttons. It
 * reports button presses as ToolAction values to an OnActionClickListener, and it sends text and
 * image-pick requests to an OnSendClickListener. A text watcher swaps the buttons: an empty field
 * shows like and share, while any text shows only send. Views are bound with ButterKnife in
 * onCreateView and released in onDestroyView.
 */
package com.jalnorix.mengju.input;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseFragment;

public class ToolBarFragment extends BaseFragment {
    /**
     * onClick produces only ACTION_WRITE_COMMENT, ACTION_SHARE and ACTION_FAVORITE.
     */
    public enum ToolAction {
        ACTION_CHANGE,
        ACTION_WRITE_COMMENT,
        ACTION_VIEW_COMMENT,
        ACTION_FAVORITE,
        ACTION_SHARE,
        ACTION_REPORT;
    }

    public interface OnActionClickListener {
        void onActionClick(ToolAction action);
    }

    /**
     * Bound fields are non-null only between onCreateView and onDestroyView.
     */
    @Bind(R.id.et_commit)
    EditText etCommit;
    @Bind(R.id.rl_share_btn)
    RelativeLayout rlShareBtn;
    @Bind(R.id.rl_send_btn)
    RelativeLayout rlSendBtn;
    @Bind(R.id.iv_like)
    ImageView ivLike;
    @Bind(R.id.rl_like_btn)
    RelativeLayout rlLikeBtn;

    /**
     * Keeps the favorite state so setFavorite can be called before the view exists; initWidget
     * applies it to the like button.
     */
    private boolean mFavorite;
    private OnActionClickListener mActionListener;
    private OnSendClickListener listener;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields once the view is gone.
        ButterKnife.unbind(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_input_event, container, false);
        // Must run before initWidget, which dereferences every bound field.
        ButterKnife.bind(this, view);
        initWidget(view);
        return view;
    }

    private void initWidget(View view) {
        if (getActivity() instanceof OnSendClickListener) {
            listener = (OnSendClickListener) getActivity();
        }

        etCommit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length zero, including after clean(), restores like and share and hides send;
                // typing one character reverses this.
                if (s.length() == 0) {
                    rlSendBtn.setVisibility(View.GONE);
                    rlLikeBtn.setVisibility(View.VISIBLE);
                    rlShareBtn.setVisibility(View.VISIBLE);
                } else {
                    rlSendBtn.setVisibility(View.VISIBLE);
                    rlLikeBtn.setVisibility(View.GONE);
                    rlShareBtn.setVisibility(View.GONE);
                }
            }
        });

        if (listener != null) {
            rlSendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickSendButton(etCommit.getText());
                    etCommit.setHint("说点什么吧");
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

        // The fragment itself is the click handler, so these buttons route through onClick below.
        rlShareBtn.setOnClickListener(this);
        rlSendBtn.setOnClickListener(this);
        rlLikeBtn.setSelected(mFavorite);
        rlLikeBtn.setOnClickListener(this);
    }

    public void setOnSendClickListener(OnSendClickListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        ToolAction action = null;
        // An unmatched id leaves action null, and nothing is reported if either action or the
        // listener is null.
        switch (v.getId()) {
            case R.id.rl_send_btn:
                action = ToolAction.ACTION_WRITE_COMMENT;
                break;
            case R.id.rl_share_btn:
                action = ToolAction.ACTION_SHARE;
                break;
            case R.id.rl_like_btn:
                action = ToolAction.ACTION_FAVORITE;
                break;
        }
        if (action != null && mActionListener != null) {
            mActionListener.onActionClick(action);
        }
    }

    /**
     * Setting the text to null also fires the watcher, which switches back to the like and share
     * buttons.
     */
    public void clean() {
        etCommit.setText(null);
        etCommit.setHint("说点什么吧");
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
        // The guard covers calls made while the view is not bound; mFavorite still records the
        // value.
        if (ivLike != null) {
            ivLike.setSelected(favorite);
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        mActionListener = listener;
    }

    public void hideAllKeyBoard() {
        hideSoftKeyboard();
    }

    /**
     * Needs an attached activity for the system service and a bound etCommit.
     */
    public void hideSoftKeyboard() {
        etCommit.clearFocus();
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(etCommit.getWindowToken(), 0);
    }

    public void showSoftKeyboard() {
        etCommit.requestFocus();
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(etCommit, InputMethodManager.SHOW_FORCED);
        im.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public Editable getTextString() {
        return etCommit.getText();
    }

    public EditText getEditText() {
        return etCommit;
    }

    /**
     * Hides the keyboard whenever the fragment stops being visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        hideSoftKeyboard();
    }
}
