/*
 * Creates preset CommonDialog instances. getSelectDialog builds on the cancelable dialog and adds
 * an item list that closes the dialog and reports the tapped index.
 */
package com.jalnorix.mengju.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/**
 * 对话框工厂
 */
public class DialogHelper {

    /** 可取消（返回键、点外面）的通用对话框 */
    public static CommonDialog getPinterestDialogCancelable(Context context) {
        CommonDialog dialog = new CommonDialog(context);
        // Setting canceledOnTouchOutside also matters because it is separate from cancelable; both
        // together let back presses and outside taps close the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /** 选项对话框：点某一项时关闭对话框并以该项位置回调listener */
    public static CommonDialog getSelectDialog(Context context, String[] items, final DialogInterface.OnClickListener listener) {
        final CommonDialog dialog = getPinterestDialogCancelable(context);
        dialog.setItemsWithoutChk(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the callback runs. The position is passed as
                // "which", so listener code reads it as an index into items; for example, the
                // third item gives 2.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, position);
                }
            }
        });
        return dialog;
    }
}
