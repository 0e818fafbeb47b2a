/*
 * Extends BaseResponse with a plain list of tag strings in data.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

import java.util.List;

public class TagResponse extends BaseResponse {
    public List<String> data;
}
