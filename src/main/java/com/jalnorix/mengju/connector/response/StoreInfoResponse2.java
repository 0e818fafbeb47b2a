/*
 * Response model whose data list holds store items, each with price, purchase fields and a nested
 * attrs object carrying a theme id.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

import java.util.ArrayList;

public class StoreInfoResponse2 extends BaseResponse {

    public ArrayList<StoreInfo> data;

    /**
     * StoreInfo and Attrs are inner, not static, classes, so each instance needs an enclosing
     * instance.
     */
    public class StoreInfo {

        public class Attrs {
            public int theme_id;
        }

        public String id;
        public String pic;
        public String title;
        public String desc;
        public String price;
        public int isBuy;
        public String type;
        public boolean has_buy;
        public Attrs attr;
    }
}
