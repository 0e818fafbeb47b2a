/*
 * Callback giving the position and selected photo to delete.
 */
package com.jalnorix.mengju.multiimage.event;

import com.jalnorix.mengju.multiimage.entity.MultiSelectedPhoto;

public interface OnSelectedItemDelListener {

    void onClick(int position, MultiSelectedPhoto item);

}
