/*
 * Response holder with result and response codes, messages and a user code.
 */
package com.jalnorix.mengju.entity;

public class GeneralResponse{
    public int ResultCode;
    public String ResultDescripts;
    public String UserCode;
    public int ResponseCode;
    public String ResponseMsg;
}
