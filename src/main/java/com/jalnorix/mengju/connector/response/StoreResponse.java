/*
 * Returns a bill under data that holds a float fee and an order string.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

public class StoreResponse extends BaseResponse {
    public StoreBill data;
    public class StoreBill{
        public float fee;
        public String order;
    }
}
