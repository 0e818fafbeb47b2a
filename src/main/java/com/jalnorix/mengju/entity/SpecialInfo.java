/*
 * Paged response: status code, page and item totals, and SpecialDataInfo items.
 */
package com.jalnorix.mengju.entity;

import java.util.ArrayList;

public class SpecialInfo {

    public int code;//0错误,1成功
    public String pages;//总页数
    public int count;//总条数
    public ArrayList<SpecialDataInfo> data;

}
