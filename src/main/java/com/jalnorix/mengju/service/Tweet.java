/*
 * Serializable holder for a post's content, phone, image strings and atk value, with plain getters
 * and setters; its public fields can also be written directly.
 */
package com.jalnorix.mengju.service;

import java.io.Serializable;
import java.util.Arrays;

public class Tweet implements Serializable
{
    /**
     * A fixed id keeps stored instances readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 143543435435L;
    public String content;
    public String phone;
    public String[] fileImages;
    public String atk;

    public String getAtk() {
        return atk;
    }

    public void setAtk(String atk) {
        this.atk = atk;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String[] getFileImages() {
        return fileImages;
    }

    public void setFileImages(String[] fileImages) {
        // The array is kept by reference, not copied, so the caller's later edits show through.
        this.fileImages = fileImages;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the elements rather than the array identity, and "null" for a
        // null array.
        return "Tweet [content=" + content + ", phone=" + phone
                + ", fileImages=" + Arrays.toString(fileImages) + ", atk="
                + atk + "]";
    }

}
