/*
 * Carries a single event record in data, beside the BaseResponse fields; the record is a flat set
 * of public id, time, text, link, count and status fields.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

public class ActivityDetailResponse extends BaseResponse {
    public EventData data;

    /**
     * Non-static inner class, so building one by hand needs an enclosing ActivityDetailResponse
     * instance.
     */
    public class EventData {
        public int id;
        public long createTime;
        public String title;
        public String url;
        public String shareUrl;
        public String image;
        public String rule;
        public String prize;
        /**
         * shareUrl and sharedURL are two distinct fields, and each is read and written on its own.
         */
        public String sharedURL;
        public String attr;
        public int like;
        public int status;
        public int liked;
        public int type;
    }
}
