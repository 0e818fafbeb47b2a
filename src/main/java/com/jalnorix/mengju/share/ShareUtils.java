/*
 * Configures the Umeng social SDK and sends shares to WeChat, WeChat Moments and Sina Weibo. All
 * methods work through one static UMSocialService, which initPlatform creates lazily and which
 * openShare and ChwShare set up first. onActivityResult and doOauthVerify use that controller
 * without creating it, so a share method must have run before them. openShare sets general text
 * and image and then opens the SDK's own platform panel, while ChwShare fills in content for one
 * chosen platform and posts straight to it. The set*Info helpers only store content objects on the
 * controller; nothing is sent until openShare or postShare runs.
 */
package com.jalnorix.mengju.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtils {

    private static UMWXHandler wxHandler;
    private static UMWXHandler wxCircleHandler;
    /**
     * Shared by every method here; null until initPlatform first runs.
     */
    private static UMSocialService mController;

    /**初始化分享平台
     *
     */
    private static void initPlatform(Activity mContext){
        // The controller is created once and kept, but both WeChat handlers are rebuilt and
        // registered on every call with the application context.
        if (mController == null){
            mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        }

        wxHandler = new UMWXHandler(mContext.getApplicationContext(),ShareConfig.APP_SHARE_WX_APP_ID,ShareConfig.APP_SHARE_WX_APP_SECRET);
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        wxCircleHandler = new UMWXHandler(mContext.getApplicationContext(),ShareConfig.APP_SHARE_WX_APP_ID,ShareConfig.APP_SHARE_WX_APP_SECRET);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // 移除不需要的平台
        mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);

        // Turns off the SDK's own toasts; ChwShare shows its own toast on success.
        mController.getConfig().closeToast();

    }



    /**@param requestCode
     * @param resultCode
     * @param data
     *
     * SSO授权回调
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only a request code that belongs to a registered SSO handler returns a handler; any
        // other activity result is ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    /**
     * 授权
     * @param act
     * @param handler
     */
    public static void doOauthVerify(Activity act,SHARE_MEDIA platform,final Handler handler){

        // An existing token skips the login flow and reports success at once with message 0.
        if(OauthHelper.isAuthenticated(act, platform)){
            if(handler != null){
                handler.sendEmptyMessage(0);
            }
        }else{

            // On completion, message 0 is sent only when the returned bundle holds a non-empty
            // uid; error and cancel send nothing, so the handler only ever hears of success.
            mController.doOauthVerify(act, platform, new SocializeListeners.UMAuthListener() {

                @Override
                public void onStart(SHARE_MEDIA platform) {

                }
                @Override
                public void onError(SocializeException e, SHARE_MEDIA platform) {
                }

                @Override
                public void onComplete(Bundle value, SHARE_MEDIA platform) {
                    if(value != null && !TextUtils.isEmpty(value.getString("uid"))){
                        //uid不为空，获取用户信息
                        if(handler != null){
                            handler.sendEmptyMessage(0);
                        }
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                }
            });


        }

    }



    /**
     * 分享
     * @param mContext
     * @param content
     * @param url
     * @param imgUrl
     * @param isSingle
     */
    public static void openShare(final Activity mContext,final String content, final String url, String imgUrl, final boolean isSingle){

        initPlatform(mContext);
        // Text and link are joined with a dot, so content "Hi" and url "u" give "Hi.u"; an empty
        // url leaves a trailing dot.
        mController.setShareContent(content+"."+url);
        // Any path containing "http" is treated as remote and anything else is decoded as a local
        // file; imgUrl must not be null here.
        if(imgUrl.contains("http")){
            if(imgUrl.contains("?")){
                // Drops everything from the first "?", so ".../a.png?w=200" becomes ".../a.png";
                // the shortened value is also what the WeChat content below receives.
                imgUrl = imgUrl.substring(0, imgUrl.indexOf("?"));
            }
            mController.setShareMedia(new UMImage(mContext, imgUrl));
        }else{
            mController.setShareMedia(new UMImage(mContext,
                    BitmapFactory.decodeFile(imgUrl)));
        }

        setWXShareInfo(mContext,content, url,imgUrl);

        // Opens the SDK's panel, which uses the text and media stored above.
        mController.openShare(mContext, false);

    }

    public static void openShare(final Activity mContext,final String content, final String url, final String imgUrl){
        openShare(mContext, content, url, imgUrl, false);
    }

    /**
     * Stores separate content for WeChat chat and Moments, both using content as text and title
     * and the same image, chosen by the same "http" test as openShare.
     */
    private static void setWXShareInfo(Context context,String content,String url,String imgUrl){
        UMImage img;
        if(imgUrl.contains("http")){
            img = new UMImage(context, imgUrl);
        }else{
            img = new UMImage(context,
                    BitmapFactory.decodeFile(imgUrl));
        }
        // 设置微信分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content);
        weixinContent.setTitle(content);
        weixinContent.setTargetUrl(url);
        weixinContent.setShareImage(img);
        // An empty url throws away the object built above and replaces it with image-only content
        // made from imgUrl, so no text, title or link goes with it.
        if ("".equals(url)) {
            UMImage mUMImgBitmap = new UMImage(context, imgUrl);
            weixinContent = new WeiXinShareContent(mUMImgBitmap);
        } else {
            weixinContent.setTargetUrl(url);
        }
        mController.setShareMedia(weixinContent);
        // 设置朋友圈分享的内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(content);
        circleMedia.setShareImage(img);
        // Same rule for Moments: an empty url gives image-only content, otherwise the link is
        // attached.
        if ("".equals(url)) {
            UMImage mUMImgBitmap = new UMImage(context, imgUrl);
            circleMedia = new CircleShareContent(mUMImgBitmap);
        } else {
            circleMedia.setTargetUrl(url);
        }
        mController.setShareMedia(circleMedia);
    }
    /**
     * Image-only variant used when ChwShare gets isSingle: the chat content carries just the
     * bitmap, and the Moments content adds content as its title.
     */
    private static void setSingleWXShareInfo(Context context,String content,String url,Bitmap bmp){
        UMImage img = new UMImage(context,bmp);
        // 设置微信分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareImage(img);
        mController.setShareMedia(weixinContent);
        // 设置朋友圈分享的内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(content);
        circleMedia.setShareImage(img);
        mController.setShareMedia(circleMedia);
    }


    /**分享
     * @param platform 需要对应的平台
     * @param mContext
     * @param content
     * @param url
     * @param imgUrl
     * @param islocalFile
     * @param isSingle
     */
    public static void ChwShare(SHARE_MEDIA platform,final Activity mContext,final String content,final String url,final String imgUrl,final Bitmap islocalFile,boolean isSingle){
        // Runs on every share so the WeChat handlers are rebuilt and registered.
        initPlatform(mContext);

        //对应不同平台操作
        Logger.e("分享的url  "+url);
        // WeChat and Moments share one setup path, and isSingle picks the bitmap-only variant or
        // the full text-and-link one; platforms other than these and Sina get no specific content
        // here.
        if(platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE){
            if(isSingle){
                setSingleWXShareInfo(mContext,content, imgUrl,islocalFile);
            }else{
                setWXShareInfo(mContext,content, url,imgUrl);
            }
        }else if(platform == SHARE_MEDIA.SINA){
            setSinaInfo(mContext,content, url,imgUrl);
        }

        // Posts directly to the given platform without the panel; only status 200 produces a
        // toast, and any other code passes silently.
        mController.postShare(mContext, platform, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
                if(arg1 == 200){
                    UiUtils.toast(mContext, "分享成功");
                }
            }
        });
    }

    /**
     * Stores the general text and image used for Sina; an empty imgUrl falls back to the launcher
     * icon instead of a file or URL.
     */
    public static void setSinaInfo(Activity mContext,String content,String url,String imgUrl){
        // 设置新浪微博分享内容
        UMImage img;
        if(StringUtils.isEmpty(imgUrl)){
            img = new UMImage(mContext, R.drawable.ic_launcher);
        }else if(imgUrl.contains("http")){
            img = new UMImage(mContext, imgUrl);
        }else{
            img = new UMImage(mContext,
                    BitmapFactory.decodeFile(imgUrl));
        }
        mController.setShareContent(content+"."+url);
        mController.setShareMedia(img);

        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content);
        weixinContent.setTitle(content);
        weixinContent.setTargetUrl(url);
        weixinContent.setShareImage(img);
    }



}
