/*
 * Holds one page of comments as a list of MyCommentFix entries, with count and pages fields beside
 * it, on top of BaseResponse.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.MyCommentFix;

import java.util.ArrayList;

public class ActDetailComResponse extends BaseResponse {
    public int count;
    public int pages;
    public ArrayList<MyCommentFix> data;
}
