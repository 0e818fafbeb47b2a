/*
 * Holds the server's reply to posting a comment: the new comment's id, creation time, floor,
 * status, image and the comment it replies to.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.CommentReply;

/**
 * 发表评论的结果
 */
public class AddCommentResponse extends BaseResponse {
    /**
     * Null when the reply carries no data object.
     */
    public CommentData data;

    public CommentData getData() {
        return data;
    }

    public static class CommentData {
        /**
         * These fields have no setters, so they are filled by reflection, for example by a JSON
         * mapper.
         */
        private String cid;
        private long createTime;
        private int floor; // 楼层
        private int status;
        private String image;
        private CommentReply reply;

        public String getCid() {
            return cid;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getFloor() {
            return floor;
        }

        public int getStatus() {
            return status;
        }

        public String getImage() {
            return image;
        }

        public CommentReply getReply() {
            return reply;
        }
    }
}
