/*
 * Serializable image record holding a cover, a file name, an images array and counters for likes
 * and chance.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;

/**
 * 图片信息
 */
public class ImageInfo implements Serializable {

    public int id;
    public String title;
    public String coverImage;
    public int code;
    public String fileName;

    public String[] images;

    public int like;
    public int liked;

    public int chance;

}
