/*
 * Receives one result of type T, null when a request fails.
 */
package com.jalnorix.mengju.connector;

/**
 * 服务器回调
 */
public interface Callback<T> {
        void result(T response);
}
