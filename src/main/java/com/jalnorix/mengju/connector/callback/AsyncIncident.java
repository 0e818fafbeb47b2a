/*
 * Generic single-method contract that produces a value of type T on request.
 */
package com.jalnorix.mengju.connector.callback;

public interface AsyncIncident<T> {

    public T incident();
}
