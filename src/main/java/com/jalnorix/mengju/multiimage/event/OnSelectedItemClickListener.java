/*
 * Callback for a click on a selected item's view.
 */
package com.jalnorix.mengju.multiimage.event;

import android.view.View;

public interface OnSelectedItemClickListener {

    void onClick(View v, int position);

}
