/*
 * Lists a user's daily posts as id, content, creation time, picture and type, without the author
 * fields that DailyItemResonse entries carry.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

import java.util.ArrayList;

public class DailyUserListResponse extends BaseResponse {


    public ArrayList<DailyUserList> data;

    public class DailyUserList {
        public String id;
        public String content;
        public long createTime;
        public String picture;
        public int type;
    }

}
