/*
 * Holds one album list entry; the public fields are mostly read directly. Setters exist only for
 * the like count and the liked flag, so those can be updated in place.
 */
package com.jalnorix.mengju.entity;

/**
 * 图集列表的一项（picture/special、leaderboard 的 data 元素）
 */
public class SpecialDataInfo {
    public int id;
    public String title;
    public String coverImage;
    public int count; // 图片数
    public int like; // 喜欢数
    public int liked; // 1 已喜欢
    public long postTime;

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }
}
