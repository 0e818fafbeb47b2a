/*
 * Contract for a multi-photo selection: counting, listing, clearing, adding a photo, deleting by
 * position, and counting repeats.
 */
package com.jalnorix.mengju.multiimage.event;

import com.jalnorix.mengju.multiimage.entity.MultiSelectedPhoto;
import com.jalnorix.mengju.multiimage.entity.Photo;

import java.util.List;

public interface MultiSelectable {

    int getSelectedItemCount();

    List<MultiSelectedPhoto> getSelectedPhotos();

    void clearSelection();

    int selectedTimes(Photo photo);

    void add(Photo photo);

    void del(int position);
}
