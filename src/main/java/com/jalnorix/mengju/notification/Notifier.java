/*
 * Base class for notification senders: it gets the system NotificationManager once and gives
 * subclasses methods to post and cancel by id, plus a shared vibration pattern.
 */
package com.jalnorix.mengju.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知栏基类
 */
public class Notifier {

    protected Context context;
    /** 振动：等0，振150，停100，振250（毫秒） */
    protected long[] vibrate = {0, 150, 100, 250};
    /**
     * The manager is fetched once in the constructor and reused.
     */
    private NotificationManager mManager;

    public Notifier(Context context) {
        this.context = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected void notify(int id, Notification notification) {
        // Posting again with the same id replaces the existing notification instead of adding a
        // second one.
        mManager.notify(id, notification);
    }

    protected void cancelNotification(int id) {
        mManager.cancel(id);
    }
}
