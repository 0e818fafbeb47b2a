/*
 * Callback for a photo tap, with selection count and times selected.
 */
package com.jalnorix.mengju.multiimage.event;

import com.jalnorix.mengju.multiimage.entity.Photo;

public interface OnItemClickListener {

    void onItemClick(int position, Photo item, int selectedItemCount,int selectedTimes);

}
