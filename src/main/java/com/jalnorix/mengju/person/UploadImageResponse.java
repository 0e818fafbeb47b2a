/*
 * Server reply to an image upload: a status code and a list of image records.
 */
package com.jalnorix.mengju.person;

import java.util.List;

public class UploadImageResponse {
    public int code;
    public List<ImageInfo> List;
}
