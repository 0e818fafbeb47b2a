/*
 * Lists notices, each with string ids, the sender's uid, nickname, avatar and role, content, a
 * picture and a string type.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

import java.util.ArrayList;

public class NoticeResponse extends BaseResponse {
    public ArrayList<Notice> data;

    public class Notice{
        public String id;
        public String pid;
        public int uid;
        public String nickname;
        public String avatar;
        public String role;
        public String content;
        public String picture;
        public String type;
        /**
         * timestamp is an int here, while other responses in this package hold their times as
         * long.
         */
        public int timestamp;
    }
}
