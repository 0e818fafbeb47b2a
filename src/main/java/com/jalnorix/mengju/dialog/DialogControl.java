/*
 * Shows a WaitDialog with default, resource-id or string text, and hides it.
 */
package com.jalnorix.mengju.dialog;

public interface DialogControl {
	WaitDialog showWaitDialog();

	WaitDialog showWaitDialog(int resid);

	WaitDialog showWaitDialog(String text);

	void hideWaitDialog();
}
