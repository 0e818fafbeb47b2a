/*
 * Callback interface taking one int, downloadBytes, per update.
 */
package com.jalnorix.mengju.widget;

public interface ImageDownloadListener {
	void onUpdate(int downloadBytes);
}
