/*
 * Holds one background upload job for a painting: the atk value, text content and local image
 * path. It is serializable so the job can be handed to another component.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;

/**
 * 后台上传画作的任务：atk 令牌、内容和本地图片路径
 */
public class UpLoadPaint implements Serializable {
    private static final long serialVersionUID = 1L;

    private String atk;
    private String content;
    private String path;

    public String getAtk() {
        return atk;
    }

    public void setAtk(String atk) {
        this.atk = atk;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
