/*
 * Callback for a zoom request on a view at a position.
 */
package com.jalnorix.mengju.multiimage.event;

import android.view.View;

public interface OnZoomListener {

    void onClick(View v, int position);

}
