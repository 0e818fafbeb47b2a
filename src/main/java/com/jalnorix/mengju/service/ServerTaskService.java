/*
 * Runs publishing jobs one at a time on the IntentService worker thread. An intent with
 * ACTION_PUB_APPLY_PAINTER carries an ApplyPainter, sent as a multipart form with its images. One
 * with ACTION_PUB_PAINTER carries an UpLoadPaint, sent as a single image with its text. Each job
 * puts its key into the static penddingTasks list before its request and takes it out in the
 * callback, so other code can see which kind of upload is still running. Each result is shown as a
 * system notification under id 1, so a newer result replaces an older one.
 */
package com.jalnorix.mengju.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.ApplyPainter;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.UpLoadPaint;
import com.jalnorix.mengju.notification.PublishNotifier;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class ServerTaskService extends IntentService {
   /**
    * Vibration pattern in milliseconds, alternating off and on: wait 0, vibrate 150, pause 100,
    * vibrate 250.
    */
   public static final long[] vibrate = {0, 150, 100, 250};
   
   public static final String ACTION_PUB_APPLY_PAINTER = "com.mengju.app.ACTION_PUB_APPLY_PAINTER";
   public static final String ACTION_PUB_PAINTER = "com.mengju.app.ACTION_PUB_PAINTER";
   /**
    * Holds one key per running job. Two uploads of the same kind add the key twice and remove()
    * drops one copy each, so the key stays until both finish.
    */
   public static List<String> penddingTasks = new ArrayList<String>();
   private final static String SERVICE_NAME = "ServerTaskService";
   private final static String KEY_APPLY_PAINTER = "apply_painter";
   private final static String KEY_PUB_PAINT = "post_paint";
   private PublishNotifier publishNotifier;

   private static synchronized void addPenddingTask(String task) {
      penddingTasks.add(task);
   }

   private static synchronized void removePenddingTask(String task) {
      penddingTasks.remove(task);
   }

   /**
    * The no-argument constructor is the one the system uses to create the service; it names the
    * worker thread ServerTaskService.
    */
   public ServerTaskService() {
      super(SERVICE_NAME);
   }

   public ServerTaskService(String name) {
      super(name);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      publishNotifier = new PublishNotifier(MyApplication.getContext());
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      String action = intent.getAction();

      if (ACTION_PUB_APPLY_PAINTER.equals(action)) {
         // The extra keys "painter" and "upLoadPaint" must match those set in ServerTaskUtils; a
         // missing extra only shows a toast.
         ApplyPainter painter = (ApplyPainter) intent.getSerializableExtra("painter");
         if (painter != null) {
            pubApplyPainter(painter);
         } else {
            UiUtils.toast(MyApplication.getContext(), "数据异常，请重试！");
         }
      } else if (ACTION_PUB_PAINTER.equals(action)) {
         UpLoadPaint upLoadPaint = (UpLoadPaint) intent.getSerializableExtra("upLoadPaint");
         if (upLoadPaint != null) {
            pubUploadPaintTask(upLoadPaint);
         } else {
            UiUtils.toast(MyApplication.getContext(), "数据异常，请重试！");
         }
      }
   }

   private void pubUploadPaintTask(UpLoadPaint upLoadPaint) {
      // The key is added before the request is made so the job counts as pending while it runs.
      addPenddingTask(KEY_PUB_PAINT);
      String retrofitType = "image/jpg";
      TypedFile file = new TypedFile(retrofitType, new File(upLoadPaint.getPath()));
      MainFactory.getInstance().upLoadPaint(upLoadPaint.getContent(), upLoadPaint.getAtk(), file, new Callback<BaseResponse>() {
         @Override
         public void success(BaseResponse data, Response response) {
            removePenddingTask(KEY_PUB_PAINT);
            // A code of 1 means success; a null body gives no notification, though the key has
            // already been removed.
            if (data != null && 1 == data.code) {
               // 修改用户的画友宣言状态
               StringUtils.updateUserPaint(true);
               notifySimpleNotifycation(1, getString(R.string.upload_paint_success), getString(R.string.upload_paint_public), getString(R.string.upload_paint_success), false, true);

               Handler handler = new Handler();
               Runnable runnable = new Runnable() {
                  @Override
                  public void run() {
                  }
               };
               handler.postDelayed(runnable, 3000L);

            } else if (data != null && 1 != data.code) {
               notifySimpleNotifycation(1, getString(R.string.upload_paint_faile), getString(R.string.upload_paint_public), getString(R.string.upload_paint_faile), false, true);
            }
         }

         @Override
         public void failure(RetrofitError error) {
            notifySimpleNotifycation(1, getString(R.string.upload_paint_faile), getString(R.string.upload_paint_public), getString(R.string.upload_paint_faile), false, true);
            removePenddingTask(KEY_PUB_PAINT);
         }
      });
   }

   private void pubApplyPainter(ApplyPainter applyPainter) {
      addPenddingTask(KEY_APPLY_PAINTER);
      MultipartTypedOutput multipartOutput = new MultipartTypedOutput();
      // Text parts go first, then one file part per image path, named by index: three paths give
      // upfile[0], upfile[1] and upfile[2], and an empty array sends no file parts.
      multipartOutput.addPart("t", new TypedString(applyPainter.atk));
      multipartOutput.addPart("content", new TypedString(applyPainter.content));
      multipartOutput.addPart("phone", new TypedString(applyPainter.phone));

      for (int i = 0; i < applyPainter.fileImages.length; i++) {
         multipartOutput.addPart("upfile[" + i + "]", new TypedFile("image/jpeg", new File(applyPainter.fileImages[i])));
      }
      MainFactory.getInstance().request2BePaint(multipartOutput, new Callback<BaseResponse>() {

         @Override
         public void success(BaseResponse baseResponse, Response response) {
            removePenddingTask(KEY_APPLY_PAINTER);
            if (baseResponse != null && 1 == baseResponse.code) {
               notifySimpleNotifycation(1, getString(R.string.request_success), getString(R.string.request_public), getString(R.string.request_success), false, true);
            } else if (baseResponse != null && 1 != baseResponse.code) {
               // A non-empty server message replaces the default failure text as the notification
               // body.
               notifySimpleNotifycation(1, getString(R.string.request_faile), getString(R.string.request_public), baseResponse.msg != null && !"".equals(baseResponse.msg) ? baseResponse.msg : getString(R.string.request_faile), false, true);
            }
         }

         @Override
         public void failure(RetrofitError error) {
            removePenddingTask(KEY_APPLY_PAINTER);
            notifySimpleNotifycation(1, getString(R.string.request_faile), getString(R.string.request_public), getString(R.string.request_faile), false, true);
         }
      });

   }

   /**
    * Builds a notification that alerts only once and uses the launcher icon and the class
    * vibration pattern; posting again with the same notifyId replaces the notification already
    * shown.
    */
   private void notifySimpleNotifycation(int notifyId, String ticker, String title, String content, boolean isOngoing, boolean isAutoCancel) {
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setTicker(ticker).setContentTitle(title).setContentText(content).setAutoCancel(true).setOngoing(false).setOnlyAlertOnce(true).setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0)).setSmallIcon(R.drawable.ic_launcher);

      Notification note = builder.build();
      // The pattern is set on the built Notification's field rather than through the builder.
      note.vibrate = vibrate;
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
      notificationManager.notify(notifyId, note);
   }

}
