/*
 * Returns the edited user's UserInfo in a field named info rather than data.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.UserInfo;

public class EditUserResponse extends BaseResponse {
    public UserInfo info;
}
