/*
 * Lists prize users in data, each with a nickname, an avatar and an id.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

import java.util.List;

public class EventTopResponse extends BaseResponse {
    public List<PrizeUser> data;

    public class PrizeUser{
        public String nickname;
        public String avatar;
        public int id;

        /**
         * The no-argument constructor leaves nickname and avatar null and id at 0.
         */
        public PrizeUser() {
        }

        /**
         * PrizeUser is a non-static inner class, so callers need an EventTopResponse instance and
         * write outer.new PrizeUser(nickname, avatar, id).
         */
        public PrizeUser(String nickname, String avatar, int id) {
            this.nickname = nickname;
            this.avatar = avatar;
            this.id = id;
        }
    }
}
