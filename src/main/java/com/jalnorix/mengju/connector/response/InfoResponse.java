/*
 * A top-level result with its own code field, an InfoBanner carousel and a post wrapper whose data
 * list holds InfoList items.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.InfoBanner;
import com.jalnorix.mengju.entity.InfoList;

import java.util.List;

public class InfoResponse {

    public int code;
    public InfoBanner carousel;
    public Info post;

    public class Info{
        public List<InfoList> data;
    }
}
