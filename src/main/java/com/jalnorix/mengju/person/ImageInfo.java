/*
 * Serializable record of an image's URL, thumbnail URL and id.
 */
package com.jalnorix.mengju.person;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    public String Url;
    public String ThumbnailUrl;
    public int Id;

    public ImageInfo() {
    }
}
