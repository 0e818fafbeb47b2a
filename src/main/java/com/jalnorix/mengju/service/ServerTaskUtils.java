/*
 * Static helpers that wrap an upload object as a serializable extra and start ServerTaskService
 * with the matching action, so callers need not know the service's action names or extra keys.
 */
package com.jalnorix.mengju.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.base.ApplyPainter;
import com.jalnorix.mengju.entity.UpLoadPaint;
import com.jalnorix.mengju.util.Logger;

public class ServerTaskUtils {
   public static void pubPaint(Context context, UpLoadPaint upLoadPaint) {
      Intent intent = new Intent();
      intent.setAction(ServerTaskService.ACTION_PUB_PAINTER);
      // Setting the package makes the intent resolve only to a service within this app.
      intent.setPackage(MyApplication.getContext().getPackageName());
      // The argument must not be null, since toString is called on it before the service is
      // started.
      Logger.d("upLoadPaint" + upLoadPaint.toString());
      Bundle bundle = new Bundle();
      bundle.putSerializable("upLoadPaint", upLoadPaint);
      intent.putExtras(bundle);
      context.startService(intent);
   }

   public static void pubApplyPainter(Context context, ApplyPainter painter) {
      Intent intent = new Intent();
      intent.setAction(ServerTaskService.ACTION_PUB_APPLY_PAINTER);
      intent.setPackage(MyApplication.getContext().getPackageName());
      Logger.d("painter" + painter.toString());
      Bundle bundle = new Bundle();
      bundle.putSerializable("painter", painter);
      intent.putExtras(bundle);
      context.startService(intent);
   }
}
