/*
 * Posts status notifications for the painter application upload. The failure and success builders
 * share the launcher icon, auto-cancel and title, and differ in text and ticker. Both go through
 * the private notify, which builds the Notification, attaches the inherited vibrate pattern and
 * hands it to Notifier's notify under request 2000.
 */
package com.jalnorix.mengju.uploadImage;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.service.ApplyPainter;

public class PublishNotifier extends Notifier {

    private final String TAG = "PublishNotifier";

    public PublishNotifier(Context context) {
        // Always passes the application context up, whatever context the caller supplies.
        super(context.getApplicationContext());
    }

    public void notifyPublishFaild() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.request_public))
                .setAutoCancel(true)
                .setContentText(getString(R.string.request_faile))
                .setTicker(getString(R.string.request_faile));
        notify(2000, 2,
                builder);
    }

    /**
     * Resolves strings through MyApplication's context, not the context stored in the base class.
     */
    private String getString(int id) {
        return MyApplication.getContext().getString(id);
    }

    public void notifyPublishSuccess() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.request_public))
                .setAutoCancel(true)
                .setContentText(getString(R.string.request_public))
                .setTicker(getString(R.string.request_success));

        notify(2000, 3,
                builder);
    }

    private String getContentText(ApplyPainter bean) {
        String tmp = bean.content;
        return tmp;
    }

    private Runnable removeTimingPublishRunnable = new Runnable() {
        @Override
        public void run() {
            cancelNotification(121212);
        }
    };

    /**
     * Builds the notification and copies the base class's vibrate value onto it before posting.
     */
    private void notify(int request, int status, NotificationCompat.Builder builder) {
        Notification notification = builder.build();
        notification.vibrate = vibrate;
        notify(request, notification);
    }
}
