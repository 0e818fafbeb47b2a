/*
 * Callback that delivers the photo directories as one list.
 */
package com.jalnorix.mengju.multiimage.event;

import com.jalnorix.mengju.multiimage.entity.PhotoDirectory;

import java.util.List;

public interface PhotosResultCallback {

    void onResultCallback(List<PhotoDirectory> directories);

}
