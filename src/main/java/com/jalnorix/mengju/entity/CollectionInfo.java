/*
 * Mutable record describing an album download or a local liked item, with title, cover, total file
 * count, downloaded count, finished flag and state. It has no logic, so the code that stores it
 * decides what the fields mean.
 */
package com.jalnorix.mengju.entity;

/**
 * 图集下载记录（collection_table 的一行）；也用于本地喜欢列表。
 */
public class CollectionInfo {
    private int id;
    private String fileName;
    private String title;
    private String coverImage;
    private int size; // 要下载的文件数
    /**
     * Counts in the same unit as size, which is files; it starts at 0.
     */
    private int download_size;
    private boolean finished;
    private int state;

    public CollectionInfo() {
    }

    /**
     * Leaves download_size at 0, finished at false and state at 0, so a new record starts with
     * nothing downloaded.
     */
    public CollectionInfo(int id, String fileName, String title, int size, String coverImage) {
        this.id = id;
        this.fileName = fileName;
        this.title = title;
        this.size = size;
        this.coverImage = coverImage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDownload_size() {
        return download_size;
    }

    public void setDownload_size(int download_size) {
        this.download_size = download_size;
    }

    /**
     * Named getFinished rather than isFinished, so bean tools that expect "is" for booleans will
     * not find it.
     */
    public boolean getFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
