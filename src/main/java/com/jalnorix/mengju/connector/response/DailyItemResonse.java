/*
 * Holds a list of daily post entries, each with author, content, picture and count fields. Each
 * entry also exposes liked and likedNum through getter and setter pairs.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

import java.util.ArrayList;

public class DailyItemResonse extends BaseResponse{
	public ArrayList<DailyItemInfo> data;

    public class DailyItemInfo {
        public String id;
        public String content;
        public int uid;
        public String nickname;
        public String avatar;
        public long createTime;
        public String picture;
        public int comments;
        public int type;
        public int liked;
        public int likedNum;

        /**
         * liked and likedNum are public, so these accessors read and write the same fields that
         * direct access does. Neither accessor changes any other field.
         */
        public int getLiked() {
            return liked;
        }

        public void setLiked(int liked) {
            this.liked = liked;
        }

        public int getLikedNum() {
            return likedNum;
        }

        public void setLikedNum(int likedNum) {
            this.likedNum = likedNum;
        }
    }
}
