/*
 * Carries two string lists, answer and data, beside the BaseResponse fields.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

import java.util.ArrayList;

public class EventGuessResponse extends BaseResponse {
    public ArrayList<String> answer;
    public ArrayList<String> data;
}
