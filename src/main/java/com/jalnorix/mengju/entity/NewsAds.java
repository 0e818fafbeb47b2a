/*
 * Holds one advertisement entry from the news list.
 */
package com.jalnorix.mengju.entity;

/**
 * 资讯列表中的广告（type 为 post_ad 的一组）
 */
public class NewsAds {
    public String id;
    public String type;
    public String url;
    public String coverImage;
    public String create_time;
}
