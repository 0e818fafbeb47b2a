/*
 * Holds one file of an album download: id, URL, name, start, length and finished byte counts, and
 * a thumbnail flag. It is serializable so it can travel inside FileInfo.listInfo.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;

/**
 * 图集下载中的一个文件（thread_table 的一行）
 */
public class ThreadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String url;
    private String name;
    /**
     * start, length and finished are longs, so file sizes over 2 GB fit.
     */
    private long start;
    private long length;
    private long finished;
    private boolean thumbnail;

    /**
     * The no-arg form lets callers build the object field by field through the setters.
     */
    public ThreadInfo() {
    }

    public ThreadInfo(String url) {
        // Only the URL is set; the numeric fields start at 0 and thumbnail at false.
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
    }
}
