/*
 * Image-loader listener that runs a parameterless callback when an image finishes loading. The
 * callback can be set at construction or later, and is skipped while unset.
 */
package com.jalnorix.mengju.widget;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageOnLoadingListener extends SimpleImageLoadingListener {

	private ImageOnLoadingCallback back;

	public ImageOnLoadingListener() {
		super();
	}

	public ImageOnLoadingListener(ImageOnLoadingCallback back) {
		super();
		this.back = back;
	}

	public void setBackListener(ImageOnLoadingCallback back) {
		this.back = back;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Null after the no-argument constructor until the setter is called.
		if (back != null) {
			back.back();
		}
	}

	public interface ImageOnLoadingCallback {
		void back();
	}

}
