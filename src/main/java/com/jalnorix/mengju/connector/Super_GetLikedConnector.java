/*
 * Builds statistics request paths from two patterns and sends each through the base connector's
 * AsyncPost, which delivers the reply to the caller's callback as a SpecialInfo.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.entity.SpecialInfo;

public class Super_GetLikedConnector extends Super_BaseConnector {

    private final String like_url = "statistics/?id=%s&type=%d";
    private final String start_url = "statistics/?type=%d&time=%d";


    public Super_GetLikedConnector(Context context) {
        super(context);
    }


    public void getLikedData(String id, int type, ConnectionCallback<SpecialInfo> callback) {
        String url = formatApiUrlByChaoNeng(like_url, id, type);
        AsyncPost(url, SpecialInfo.class, callback);
    }

    /**
     * The callback sits between the two ints in this overload, yet the path is filled with type
     * then time, in pattern order.
     */
    public void getLikedData(int type, ConnectionCallback<SpecialInfo> callback, int time) {
        String url = formatApiUrlByChaoNeng(start_url, type, time);
        AsyncPost(url, SpecialInfo.class, callback);
    }

}
