/*
 * Handles broadcasts from the push SDK and picks a branch by intent action. Custom messages are
 * rebroadcast inside the app only while an activity is in the foreground. A received notification
 * whose extra JSON marks a like or comment sets a notice flag in memory and in shared preferences,
 * then fires a request. An opened notification becomes an activity launch or a notice screen,
 * chosen by the extra's type and id. The remaining actions are only logged.
 */
package com.jalnorix.mengju.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalnorix.mengju.activity.DetailActivity;
import com.jalnorix.mengju.activity.ImageListActivity;
import com.jalnorix.mengju.activity.InfoDetailActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.NoticeResponse;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  1. 不要编写复杂的逻辑 2. 不要起线程 3. 不要弹出对话框
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override public void onReceive(Context context, Intent intent) {
        // Read once here; each branch below takes its own keys from this bundle.
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            processCustomMessage(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");

            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            System.out.println("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            //解析消息
            String data = bundle.getString("cn.jpush.android.EXTRA");
            // The extra is a JSON string; malformed JSON throws and ends in the catch below, so no
            // flag is set for that notification.
            try {
                JSONObject dataObject = new JSONObject(data);
                String type = dataObject.optString("type");
                System.out.println("type" + type);
                // Exact, case-sensitive match here, unlike the opened branch below, which ignores
                // case.
                if ("painter_liked".equals(type)) {
                    AppConstants.IsNotice = true;
                    // The flag is set on AppConstants for this process and also saved under
                    // "IsNotice", so it is still there after the process is killed.
                    SharedPreferencesUtils.saveBoolean(context, "IsNotice", true);

                    // The request is sent with an empty string and a callback that ignores the
                    // result, so only the call itself has an effect here.
                    HttpClient.getInstance().getNotice_Like("", new CacheCallback<NoticeResponse>() {
                        @Override public void result(NoticeResponse result, boolean cachedData) {

                        }
                    });
                } else if ("painter_comment".equals(type)) {
                    AppConstants.IsNotice = true;
                    SharedPreferencesUtils.saveBoolean(context, "IsNotice", true);

                    HttpClient.getInstance().getNotice_Comment("", new CacheCallback<NoticeResponse>() {
                        @Override public void result(NoticeResponse result, boolean cachedData) {

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            //解析消息
            String data = bundle.getString("cn.jpush.android.EXTRA");
            try {
                JSONObject dataObject = new JSONObject(data);
                // Without a "type" key nothing is launched.
                if (dataObject.has("type")) {
                    String type = dataObject.optString("type");
                    System.out.println("type");
                    // Types are compared ignoring case, and the first five also need an "id" key;
                    // a type with no id falls through every branch. For example,
                    // {"type":"Post","id":"42"} matches post, and optInt turns the string "42"
                    // into 42 for InfoDetailActivity.
                    if (type.equalsIgnoreCase("collection") && dataObject.has("id")) {//图库
                        Intent mIntent = new Intent(context, ImageListActivity.class);
                        mIntent.putExtra("id", dataObject.optInt("id"));
                        // isTui is true exactly when UiUtils.isTopActivity returns false.
                        mIntent.putExtra("isTui", UiUtils.isTopActivity(context) ? false : true);
                        //只有是不管是否打开是否杀死进程都要通知
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NEW_TASK is required because a receiver's context is not an activity;
                        // CLEAR_TOP drops activities above an existing instance of the target.
                        context.startActivity(mIntent);
                    } else if (type.equalsIgnoreCase("post") && dataObject.has("id")) {//新闻资讯
                        Intent mIntent = new Intent(context, InfoDetailActivity.class);
                        mIntent.putExtra("id", dataObject.optInt("id"));
                        mIntent.putExtra("isTui", UiUtils.isTopActivity(context) ? false : true);
                        //只有是不管是否打开是否杀死进程都要通知
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    } else if (type.equalsIgnoreCase("activity") && dataObject.has("id")) {//活动
                        Intent mIntent = new Intent(context, DetailActivity.class);
                        // Display type 1 with the id under "eventId" as an int.
                        mIntent.putExtra("BUNDLE_KEY_DISPLAY_TYPE", 1);
                        mIntent.putExtra("eventId", dataObject.optInt("id"));
                        mIntent.putExtra("isTui", UiUtils.isTopActivity(context) ? false : true);
                        //只有是不管是否打开是否杀死进程都要通知
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    } else if (type.equalsIgnoreCase("painting") && dataObject.has("id")) {//新画
                        Intent mIntent = new Intent(context, DetailActivity.class);
                        mIntent.putExtra("BUNDLE_KEY_DISPLAY_TYPE", 2);
                        //解决精度问题
                        mIntent.putExtra("comic_id", dataObject.optString("id"));
                        mIntent.putExtra("isTui", UiUtils.isTopActivity(context) ? false : true);
                        //只有是不管是否打开是否杀死进程都要通知
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    } else if (type.equalsIgnoreCase("painter") && dataObject.has("id")) {//画手
                        Intent mIntent = new Intent(context, UserInfoActivity.class);
                        // Display type 13 with the id under "painter_id" as a string.
                        mIntent.putExtra("USER_INFO_DISPLAY_TYPE", 13);
                        mIntent.putExtra("painter_id", dataObject.optString("id"));
                        mIntent.putExtra("isTui", UiUtils.isTopActivity(context) ? false : true);
                        //只有是不管是否打开是否杀死进程都要通知
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    } else if (type.equalsIgnoreCase("painter_liked")) {//通知，点赞

                        // Both notice types open the same notice view with "type_message"; the
                        // last argument is 1 for likes and 0 for comments.
                        UiUtils.showNotice(context, 12, "type_message", 1);

                    } else if (type.equalsIgnoreCase("painter_comment")) {//通知，评论

                        UiUtils.showNotice(context, 12, "type_message", 0);

                    }
                }
            } catch (JSONException e) {
                // Bad JSON in the extra is printed and the tap is otherwise ignored.
                e.printStackTrace();
            }

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }

    }

    // 前台时把自定义消息转发为本地广播
    private void processCustomMessage(Context context, Bundle bundle) {
        // Messages arriving while no activity is in the foreground are dropped, not queued.
        if (BaseActivity.isForeground) {
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            Intent msgIntent = new Intent(BaseActivity.MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra("message", message);
            // Extras are attached only if they parse to a non-empty object: "{}" or malformed text
            // leaves them out, yet the message itself is still broadcast.
            if (!UiUtils.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    if (extraJson != null && extraJson.length() > 0) {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {

                }

            }
            // Sent with context.sendBroadcast under BaseActivity.MESSAGE_RECEIVED_ACTION, carrying
            // "message" and, when it passed the check above, "extras".
            context.sendBroadcast(msgIntent);
        }
    }
}
