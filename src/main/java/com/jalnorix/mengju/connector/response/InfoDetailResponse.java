/*
 * Declares its own integer code instead of extending BaseResponse, and holds one article detail
 * with cover, title, category, time, content and share_url.
 */
package com.jalnorix.mengju.connector.response;

public class InfoDetailResponse{
    public int code;
    public InfoDetail data;

  public class InfoDetail{
      public int id;
      public String coverImage;
      public String title;
      public String category;
      public long time;
      public String content;
      public String share_url;
  }
}
