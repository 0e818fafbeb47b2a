/*
 * Holds a list of Avatar entries, each carrying an Id, a Url and a ThumbnailUrl.
 */
package com.jalnorix.mengju.connector.response;

import com.jalnorix.mengju.entity.BaseResponse;

import java.util.List;

public class UploadImageResponse extends BaseResponse{
	/**
	 * The field named List does not clash with java.util.List, because field names and type names
	 * live in separate namespaces.
	 */
	public List<Avatar> List;

    public class Avatar{
    	public int Id;
    	public String Url;
    	public String ThumbnailUrl;
    }
}
