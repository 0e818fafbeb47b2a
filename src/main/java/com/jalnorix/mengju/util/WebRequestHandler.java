/*
 * Contract for receiving the raw bytes returned for a requested URL.
 */
package com.jalnorix.mengju.util;

public interface WebRequestHandler {

	public void handleResponse(String requestUrl, byte[] responseData);
}
