/*
 * Describes an album to download: its id, folder name and the per-file records in listInfo.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一个要下载的图集：id、目录名和其中的文件
 */
public class FileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String fileName;
    /**
     * Public and not set by the constructor, so it stays null until a caller assigns it.
     */
    public List<ThreadInfo> listInfo;

    public FileInfo(int id, String fileName) {
        this.id = id;
        this.fileName = fileName;
    }

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }
}
