/*
 * Lists user entries in data, each with a string id, a nickname, an avatar, a role and a long
 * timestamp.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

import java.util.ArrayList;

public class PaintZanResponse extends BaseResponse {

    public ArrayList<PanintZanList> data;

    public class PanintZanList{
        public String id;
        public String nickname;
        public String avatar;
        public String role;
        public long timestamp;
    }

}
