/*
 * Holds one album from topic or search results: id, title, image URLs, post time and share-link
 * fields. It is read-only through getters and serializable, so it can be passed in Intents or
 * Bundles.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;

/**
 * 主题、搜索结果中的一个图集
 */
public class PhotosDataInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String[] images;
    private long postTime;
    private String pan; // 网盘地址
    private String panPw; // 网盘提取码
    private String cp;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String[] getImages() {
        // Returns the stored array itself, so changes made by the caller affect this object.
        return images;
    }

    public long getPostTime() {
        return postTime;
    }

    public String getPan() {
        return pan;
    }

    public String getPanPw() {
        return panPw;
    }

    public String getCp() {
        return cp;
    }
}
