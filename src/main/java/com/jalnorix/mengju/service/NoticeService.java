/*
 * Checks whether new like or comment notices have arrived since the cached lists were stored. When
 * started with ACTION, onStart reads the cached like and comment lists and stores each list's
 * first id as the old id. Only then does it request fresh data, passing one shared callback to
 * both requests. The callback picks which old id to compare by whether the first fresh entry has
 * content, and sets the global AppConstants.IsNotice flag when the fresh id is newer; nothing here
 * clears that flag.
 */
package com.jalnorix.mengju.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.NoticeResponse;
import com.jalnorix.mengju.util.AppConstants;

/**
 * 检查点赞和评论是否有新的通知
 */
public class NoticeService extends Service {

    public static final String ACTION = "com.jalnorix.mengju.service.NoticeIntentService";
    private String zanOldldId = "";
    private String commentOldId = "";
    /**
     * Serves both requests. A first entry with null content is compared with the like baseline and
     * any other entry with the comment baseline. For example, a comment baseline "120" and a fresh
     * first entry "125" with content give 125 > 120, so the flag is set.
     */
    CacheCallback<NoticeResponse> callBack = new CacheCallback<NoticeResponse>() {
        @Override
        public void result(NoticeResponse zan, boolean cached) {

            if (zan != null && zan.code == 1) {
                if (zan.data != null && zan.data.size() > 0) {

                    if (zan.data.get(0).content == null) {
                        String newZanId = zan.data.get(0).id;
                        // An empty baseline means no cached entry was stored, so no comparison is
                        // made.
                        if (zanOldldId != null && !"".equals(zanOldldId)) {

                            // Ids are compared as numbers; only a strictly greater id raises the flag.
                            if (Long.parseLong(newZanId) > Long.parseLong(zanOldldId)) {
                                AppConstants.IsNotice = true;
                            }
                        }
                    } else {
                        String newZanId = zan.data.get(0).id;
                        if (commentOldId != null && !"".equals(commentOldId)) {

                            if (Long.parseLong(newZanId) > Long.parseLong(commentOldId)) {
                                AppConstants.IsNotice = true;
                            }
                        }
                    }

                }
            }

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {

        if (intent == null) {
            return;//启动异常，不作处理
        }
        String act = intent.getAction();
        if (NoticeService.ACTION.equals(act)) {
            // The cache is read before the request so the baseline id is in place before the
            // callback can run; with no cached entries the request is not sent at all.
            NoticeResponse mSplashRes = HttpClient.getInstance().getCacheDataByName("notice_like", NoticeResponse.class);
            if (mSplashRes != null && mSplashRes.data != null && mSplashRes.data.size() > 0) {

                zanOldldId = mSplashRes.data.get(0).id;
                HttpClient.getInstance().getNotice_Like("", callBack);
            }
            NoticeResponse mCommentSplashRes = HttpClient.getInstance().getCacheDataByName("notice_comment", NoticeResponse.class);
            if (mCommentSplashRes != null && mCommentSplashRes.data != null && mCommentSplashRes.data.size() > 0) {

                commentOldId = mCommentSplashRes.data.get(0).id;
                HttpClient.getInstance().getNotice_Comment("", callBack);
            }
        }
    }
}
