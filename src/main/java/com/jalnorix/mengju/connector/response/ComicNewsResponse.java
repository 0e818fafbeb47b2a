/*
 * Extends BaseResponse with a single list of ComicNewsItemList entries in data.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.ComicNewsItemList;

import java.util.ArrayList;

public class ComicNewsResponse extends BaseResponse{
    public ArrayList<ComicNewsItemList> data;
}
