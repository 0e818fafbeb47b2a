/*
 * Lists themes, each with an id, a name, a cover image, a boolean isBuy and an int type.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

import java.util.List;

public class ThemeResponse extends BaseResponse {
    public List<ThemeInfo> data;

    public class ThemeInfo {

        public int id;
        public String name;
        public String coverImage;
        public boolean isBuy;
        public int type;
    }
}
