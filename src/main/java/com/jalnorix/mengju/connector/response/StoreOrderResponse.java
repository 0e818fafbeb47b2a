/*
 * Wraps a single result string in a Bill object under data.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

public class StoreOrderResponse extends BaseResponse {
    public Bill data;

    public class Bill{
        public String result;
    }
}
