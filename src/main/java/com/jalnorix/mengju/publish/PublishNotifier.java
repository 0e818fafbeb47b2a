/*
 * Posts status-bar notifications that report whether a publish succeeded or failed. Each public
 * method fills a NotificationCompat builder with the launcher icon, auto-cancel and text resolved
 * through the application context. The private notify then builds the notification, attaches the
 * inherited vibrate pattern and hands it to the inherited notify under request id 2000.
 */
package com.jalnorix.mengju.publish;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.service.Tweet;

/**发送上传成功、失败状态栏通知*/
public class PublishNotifier extends Notifier {

	private final String TAG = "PublishNotifier";
	
	private Runnable removeTimingPublishRunnable = new Runnable() {
		@Override
		public void run() {
			// When run, cancels the notification posted under id 121212.
			cancelNotification(121212);
		}
	};
	
	public PublishNotifier(Context context) {
		// Hands the application context to the superclass, so the notifier keeps no reference to
		// the caller's Activity.
		super(context.getApplicationContext());
	}

	/**上传失败*/
	public void notifyPublishFaild() {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher)
		       .setContentTitle(getString(R.string.request_public))
		       .setAutoCancel(true)
		       .setContentText(getString(R.string.request_faile))
		       .setTicker(getString(R.string.request_faile));
		// Request id 2000 with status 2 marks the failure case.
		notify(2000, 2, builder);
	}
	private String getString(int id){
		// Resolves text through MyApplication rather than the stored context field.
		return MyApplication.getContext().getString(id);
	}

	/**上传成功*/
	public void notifyPublishSuccess() {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher)
		       .setContentTitle(getString(R.string.request_public))
		       .setAutoCancel(true)
		       .setContentText(getString(R.string.request_public))
		       .setTicker(getString(R.string.request_success));
		// Same request id 2000 as the failure notice, with status 3 for success.
		notify(2000, 3, builder);
	}

	private String getContentText(Tweet bean) {
		return bean.content;
	}
	
	private void notify(int request, int status, NotificationCompat.Builder builder) {
		Notification notification = builder.build();
		// The vibrate pattern is set on the built Notification, so it must happen after build()
		// and before posting.
		notification.vibrate = vibrate;
		notify(request, notification);
	}

}
