/*
 * Contract for receiving a URL's raw response bytes.
 */
package com.jalnorix.mengju.connector;

public interface WebRequestHandler {
    void handleResponse(String url, byte[] data);
}
