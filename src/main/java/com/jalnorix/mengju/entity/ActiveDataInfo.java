/*
 * Holds one activity entry with public id and type fields and read-only image and status.
 */
package com.jalnorix.mengju.entity;

/**
 * 活动列表的一项；status 0 已结束，1 进行中，2 未开始
 */
public class ActiveDataInfo {
    public int id;
    public int type;
    private String image;
    private int status;

    public String getImage() {
        return image;
    }

    public int getStatus() {
        return status;
    }
}
