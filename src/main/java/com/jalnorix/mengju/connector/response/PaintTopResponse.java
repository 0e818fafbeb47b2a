/*
 * Ranking list of users in data, each with an id, a nickname, an avatar, a num value and a ranking
 * position.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

import java.util.ArrayList;

public class PaintTopResponse extends BaseResponse {
    public ArrayList<PaintTopList> data;

    public class PaintTopList{
        public int id;
        public String nickname;
        public String avatar;
        public int num;
        public int ranking;
    }
}
