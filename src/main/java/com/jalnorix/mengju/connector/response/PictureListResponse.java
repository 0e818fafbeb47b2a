/*
 * Holds the list reply for picture albums; each element has the same fields as
 * entity.SpecialDataInfo.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

import java.util.ArrayList;

/**
 * 图集列表（全部、推荐、排行）
 */
public class PictureListResponse extends BaseResponse {
    public ArrayList<SpecialDataInfo> data;

    /** 与 entity.SpecialDataInfo 同一形状 */
    public static class SpecialDataInfo extends com.jalnorix.mengju.entity.SpecialDataInfo {
    }
}
