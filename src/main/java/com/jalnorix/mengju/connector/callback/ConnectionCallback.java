/*
 * Receives the single result of an asynchronous connector request, typed T.
 */
package com.jalnorix.mengju.connector.callback;

public interface ConnectionCallback<T> {

    void result(T t);
}
