/*
 * Holds the nickname, text and image of the comment being replied to; it is read-only after
 * deserialization.
 */
package com.jalnorix.mengju.entity;

import java.io.Serializable;

/**
 * 评论所回复的那条评论
 */
public class CommentReply implements Serializable {
    /**
     * A fixed value keeps older serialized instances readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    private String nickname;
    private String content;
    private String image;

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }
}
