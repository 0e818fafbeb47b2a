// Stand-in for the Umeng social SDK, which no registry serves: holds what the app sets for one
// platform's share.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
    public String shareContent;
    public String title;
    public String targetUrl;
    public UMImage shareImage;

    protected BaseShareContent() {
    }

    protected BaseShareContent(UMImage image) {
        shareImage = image;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public void setShareImage(UMImage image) {
        shareImage = image;
    }
}
