/*
 * Holds one drawing's detail under its own code field rather than through BaseResponse. The record
 * carries author fields, like counts and a list of PaintLikeList users.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.PaintLikeList;

import java.util.List;

public class PaintDetailResponse {
    public int code;
    public ContentDeatl data;

    public class ContentDeatl{
        public String oid;
        public String uid;
        public String nickname;
        public String content;
        public int author;
        public String avatar;
        public String picture;
        public long createTime;
        public int likedNum;
        public int liked;
        public List<PaintLikeList> likedUsers;

        /**
         * likedNum is public too, so these accessors and direct field access touch the same value.
         * likedNum and the likedUsers list are separate fields, and nothing here keeps them in
         * step.
         */
        public int getLikedNum() {
            return likedNum;
        }

        public void setLikedNum(int likedNum) {
            this.likedNum = likedNum;
        }
    }
}
