/*
 * Holder for a single avatar string.
 */
package com.jalnorix.mengju.entity;

public class HeadImage {
    public String avatar;
}
