/*
 * Shows a modal-looking wait box with an indeterminate spinner on the left and message text on the
 * right, built in code without a layout file.
 */
package com.jalnorix.mengju.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待框：一个转圈加一行提示文字
 */
public class WaitDialog extends Dialog {

    private TextView mMessage;

    public WaitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        mMessage.setPadding(pad, 0, 0, 0);
        layout.addView(mMessage);
        setContentView(layout);
        // Touching outside does not close the dialog. Cancelable keeps the Dialog default, so the
        // back key can still cancel it.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        // Can be called while the dialog is showing to update the text.
        mMessage.setText(message);
    }
}
