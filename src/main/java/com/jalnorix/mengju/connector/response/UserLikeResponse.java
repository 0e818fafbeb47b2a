/*
 * Lists liked items, each with an int pid, a string id, a title, a cover image and an int like
 * value.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

import java.util.ArrayList;

public class UserLikeResponse extends BaseResponse{
    public ArrayList<UserLikeInfo> data;

    public class UserLikeInfo{
        public int pid;
        public String id;
        public String title;
        public String coverImage;
        public int like;
    }
}
