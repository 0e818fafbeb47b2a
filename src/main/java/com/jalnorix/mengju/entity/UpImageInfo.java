/*
 * Serializable image record pairing an id with two image URLs.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;

public class UpImageInfo implements Serializable {

    public int Id;
    public String Url ;//原始图url
    public String ThumbnailUrl;//缩略图url
}
