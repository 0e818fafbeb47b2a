/*
 * One unit of work whose incident() call produces a T result.
 */
package com.jalnorix.mengju.connector;

public interface AsyncIncident<T> {
    T incident();
}
