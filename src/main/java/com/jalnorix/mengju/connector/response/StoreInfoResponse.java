/*
 * Lists store items, each with string id, title, desc, pic and price fields and a type string.
 * Each item holds both an int isBuy and a boolean has_buy, plus a nested attr object with
 * theme_id.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

import java.util.ArrayList;

public class StoreInfoResponse extends BaseResponse{
    public ArrayList<StoreInfo> data;

    public class StoreInfo{
        public String id;
        public String title;
        public String desc;
        public String pic;
        public String price;
        public int isBuy;
        public boolean has_buy;
        public Attrs attr;
        public String type;

        public class Attrs{
            public int theme_id;
        }
    }
}
