/*
 * Carries one user profile summary in data, a flat record of ids, counts, names and image strings,
 * beside the BaseResponse fields.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

public class DailyUserInfoResponse extends BaseResponse {

    public DailyUserInfo data;

    /**
     * Non-static inner class: constructing one outside a DailyUserInfoResponse requires an outer
     * instance.
     */
    public class DailyUserInfo {
        public int id;
        public String coverImage;
        public String signature;
        public int likedNum;
        public int ticketNum;
        public int guessPass;
        public int gender;
        public String nickname;
        public String avatar;
        public int originalNum;
        public int dailyCount;
        public int dailyLikes;
    }
}
