/*
 * Schedules and cancels repeating alarms that restart a Service at a fixed interval, with one
 * variant passing a string under the "code" extra. Both start methods go through startRepeating
 * and both stop methods through cancel, which rebuild the same PendingIntent from the component
 * class and action. Intent matching ignores extras, so a start and a stop given the same class and
 * action refer to the same alarm, and starting again replaces the earlier alarm and its extras.
 */
package com.jalnorix.mengju.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 用 AlarmManager 定时重复启动 Service（订单查验、消息通知）
 */
public class PollingUtils {

    /**
     * 每 seconds 秒启动一次 cls，code 作为 "code" 附带给 Service（StoreBillService 读取）
     */
    public static void startPollingService(Context context, int seconds, Class<?> cls, String action, String code) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        // FLAG_UPDATE_CURRENT in startRepeating writes this value into an existing matching
        // PendingIntent, so a second call with a new code changes what later runs receive.
        intent.putExtra("code", code);
        startRepeating(context, seconds, intent);
    }

    public static void stopPollingService(Context context, Class<?> cls, String action) {
        cancel(context, cls, action);
    }

    public static void startNoticeService(Context context, int seconds, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        startRepeating(context, seconds, intent);
    }

    public static void stopNoticeService(Context context, Class<?> cls, String action) {
        cancel(context, cls, action);
    }

    private static void startRepeating(Context context, int seconds, Intent intent) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 is shared by every alarm here, so alarms are told apart only by component
        // and action.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first run fires immediately; ELAPSED_REALTIME does not wake a sleeping device, so
        // runs may wait until it wakes. The 1000L keeps the product in long arithmetic: 3,000,000
        // seconds would overflow an int.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000L, pendingIntent);
    }

    private static void cancel(Context context, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        // The extra is left out because it does not take part in matching, so this lookup still
        // finds the PendingIntent created by startRepeating.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pendingIntent);
    }
}
