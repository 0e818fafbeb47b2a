/*
 * Wraps a list of banner entries, each with an id, a cover image, an attr string and an integer
 * type.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

import java.util.List;

public class BannerResponse extends BaseResponse {
    public List<BannerInfo> data;

    public class BannerInfo {
        public int id;
        public String coverImage;
        public String attr;
        public int type;
    }
}
