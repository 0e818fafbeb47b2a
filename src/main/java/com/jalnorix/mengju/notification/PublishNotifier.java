/*
 * Posts the outcome of a publish request as a system notification. Each public method builds a
 * compat notification with the launcher icon, auto-cancel and texts looked up through the
 * application context. It then hands the notification to the private notify, which copies the
 * inherited vibrate setting onto the built notification and passes it to the base class with a
 * request code.
 */
package com.jalnorix.mengju.notification;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.ApplyPainter;

/**
 * 请求发布的通知
 *
 */
public class PublishNotifier extends Notifier {
    /**
     * 创建标识
     */
    private final String TAG = "PublishNotifier";

    /**
     * Keeps only the application context of whatever context is passed in.
     */
    public PublishNotifier(Context context) {
        super(context.getApplicationContext());
    }

    private Runnable removeTimingPublishRunnable = new Runnable() {

        @Override public void run() {
            // When run, removes the notification with id 121212 through the base class.
            cancelNotification(121212);
        }
    };

    public void notifyPublishFaild() {

        NotificationCompat.Builder b = new NotificationCompat.Builder(context);
        b.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.request_public))
            .setAutoCancel(true)
            .setContentText(getString(R.string.request_faile))
            .setTicker(getString(R.string.request_faile));// 以上步骤构建通知

        // Failure and success both pass 2000, so whichever comes later reaches the base class with
        // the same code as the earlier one.
        notify(2000, 2, b);
    }

    private String getString(int stringId) {

        return MyApplication.getContext().getString(stringId);
    }

    public void notifyPublishSuccess() {

        NotificationCompat.Builder b = new NotificationCompat.Builder(context);
        b.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.request_public))
            .setAutoCancel(true)
            .setContentText(getString(R.string.request_public))
            .setTicker(getString(R.string.request_success));// 以上步骤构建通知

        notify(2000, 3, b);

    }

    private String getContentText(ApplyPainter bean) {
        return bean.content;
    }

    private void notify(int request, int status, NotificationCompat.Builder builder) {
        Notification notification = builder.build();

        notification.vibrate = this.vibrate;
        notify(request, notification);
    }
}
