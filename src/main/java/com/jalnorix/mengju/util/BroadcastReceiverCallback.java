/*
 * Hands a received broadcast's Context and Intent to an implementer.
 */
package com.jalnorix.mengju.util;

import android.content.Context;
import android.content.Intent;

public interface BroadcastReceiverCallback {
	public void receiver(Context context, Intent intent);
}
