// Stand-in for the Umeng social SDK, which no registry serves: no platform is reachable, so sign-in
// reports an error and sharing reports a failed status, never success. Like the real SDK, the
// listeners are called later on the main thread.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {
    /** 任何不是 200 的状态都表示失败 */
    private static final int STATUS_FAILED = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SocializeConfig config = new SocializeConfig();
    private final SocializeEntity entity;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        entity.shareContent = content;
    }

    public void setShareMedia(UMediaObject media) {
        entity.shareMedia = media;
    }

    /** 没有可用的分享平台，不弹出分享面板 */
    public void openShare(Activity activity, boolean forceShowPanel) {
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMAuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(new SocializeException("授权失败：没有可用的社交平台"), platform);
            }
        });
    }

    /**
     * Never fetches a profile: listeners always get status -1 and null info, whereas the Umeng SDK
     * returns the platform's user data with status 200.
     */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform,
            final SocializeListeners.UMDataListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(STATUS_FAILED, null);
            }
        });
    }

    public void postShare(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.SnsPostListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(platform, STATUS_FAILED, entity);
            }
        });
    }
}
