/*
 * Store item with title, content, picture, price text and purchase flag.
 */
package com.jalnorix.mengju.entity;

public class StoreInfo {
    public String id;
    public String title;
    public String content;
    public String picuture;
    public int isBuy;//已购买为1，未购买为0
    public String price;

}
