/*
 * Carries a single splash record in data, made of a name, an author and an image string.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

public class SplashResponse extends BaseResponse {
    public Splash data;

    public class Splash{
        public String name;
        public String author;
        public String image;
    }

}
