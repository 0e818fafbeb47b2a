/*
 * Callbacks that input fragments invoke on their host for sending text and picking an image.
 */
package com.jalnorix.mengju.input;

import android.graphics.Bitmap;
import android.text.Editable;

import java.util.Map;

public interface OnSendClickListener {

    void onClickSendButton(Editable editable);

    void onClickFlagButton();
    
    void onSelectImg();
    
    Map<String,String> getShareInfo();
    
    Bitmap getBitmap();
}
