/*
 * Holds a local photo folder's name and image paths; it is serializable so a list of folders can
 * go into a Bundle.
 */
package com.jalnorix.mengju.retrofit;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 本地相册的一个文件夹：名字和其中图片的路径
 */
public class PictureFileDire implements Serializable {

    private String name;
    private ArrayList<String> files;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<String> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<String> files) {
        this.files = files;
    }
}
