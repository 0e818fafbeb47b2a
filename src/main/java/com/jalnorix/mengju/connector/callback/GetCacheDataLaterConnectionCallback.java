/*
 * Result callback that also passes an isCacheData flag with each value.
 */
package com.jalnorix.mengju.connector.callback;

public interface GetCacheDataLaterConnectionCallback<T> {
    void result(T t, boolean isCacheData);
}
