/*
 * Builds a dialog layout in code: a vertical column with title, message, item list and a row of
 * two buttons, each hidden until its setter is called. The setters fill a part and make it
 * visible, so a dialog shows only the parts that were configured. Setters may be called before or
 * after show(), because they change existing views.
 */
package com.jalnorix.mengju.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 通用对话框：标题、提示文字、选项列表和两个按钮，未设置的部分不显示
 */
public class CommonDialog extends Dialog {

    private TextView mTitle;
    private TextView mMessage;
    private ListView mList;
    private LinearLayout mButtons;
    private Button mNegativeButton;
    private Button mPositiveButton;

    public CommonDialog(Context context) {
        super(context);
        // Must be called before setContentView, otherwise requesting the window feature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels; at density 2.0 this gives 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is only half, because the button row sits at the bottom.
        content.setPadding(pad, pad, pad, pad / 2);

        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setPadding(0, 0, 0, pad / 2);
        // GONE, not INVISIBLE, so unused parts take up no space.
        mTitle.setVisibility(View.GONE);
        content.addView(mTitle);

        mMessage = new TextView(context);
        mMessage.setTextSize(16);
        mMessage.setPadding(0, 0, 0, pad / 2);
        mMessage.setVisibility(View.GONE);
        content.addView(mMessage);

        mList = new ListView(context);
        mList.setVisibility(View.GONE);
        content.addView(mList);

        mButtons = new LinearLayout(context);
        mButtons.setOrientation(LinearLayout.HORIZONTAL);
        mButtons.setVisibility(View.GONE);
        mNegativeButton = addButton(context);
        // The negative button is added first, so it appears on the left and the positive button on
        // the right.
        mPositiveButton = addButton(context);
        content.addView(mButtons);

        setContentView(content);
    }

    private Button addButton(Context context) {
        Button button = new Button(context);
        button.setVisibility(View.GONE);
        // Width 0 with weight 1 gives each button an equal share of the row, even when only one is
        // visible.
        mButtons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        // Calling setTitle again replaces the text; nothing hides the title afterwards.
        mTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public void setMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    /** 选项列表（无勾选框），点击时回调listener */
    public void setItemsWithoutChk(String[] items, AdapterView.OnItemClickListener listener) {
        // Uses the built-in single-line list row. Tapping an item does not dismiss the dialog
        // unless the listener does.
        mList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        mList.setOnItemClickListener(listener);
        mList.setVisibility(View.VISIBLE);
    }

    /** listener为null时点击只关闭对话框 */
    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(mNegativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(getContext().getString(textId), listener);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(mPositiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(getContext().getString(textId), listener);
    }

    /**
     * A non-null listener receives this dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE. The dialog
     * is then not dismissed automatically, so the listener must call dismiss() itself if the
     * dialog should close.
     */
    private void setButton(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The button row appears as soon as either button is set.
        mButtons.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CommonDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }
}
