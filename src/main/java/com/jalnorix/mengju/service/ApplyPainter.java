/*
 * Serializable value object holding one application: the atk value, description text, phone number
 * and image file paths. PublishActivity fills it and passes it to ServerTaskUtils.
 */
package com.jalnorix.mengju.service;

import java.io.Serializable;
import java.util.Arrays;

public class ApplyPainter implements Serializable {

    /**
     * Fixed so serialized instances stay readable as long as this value is unchanged.
     */
    private static final long serialVersionUID = 143543435435L;
    public String atk;
    public String content;
    public String phone;
    public String[] fileImages;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String[] getFileImages() {
        return fileImages;
    }

    public void setFileImages(String[] fileImages) {
        this.fileImages = fileImages;
    }

    @Override
    public String toString() {
        // Prints all four fields, with the path array expanded, e.g. fileImages=[a.jpg, b.jpg].
        return "Tweet [content=" + content + ", phone=" + phone + ", fileImages=" + Arrays.toString(fileImages) + ", atk=" + atk + "]";
    }

}
