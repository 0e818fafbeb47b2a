/*
 * Pages through tag search results one request at a time. A new tag, after spaces and some
 * punctuation are rewritten or stripped, starts a search from id 0. Repeating the same tag asks
 * for the page after the last item's id, until the page count reported in the PhotosInfo is used
 * up.
 */
package com.jalnorix.mengju.manager;

import com.jalnorix.mengju.connector.SuperGetTagConnector;
import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.PhotosInfo;

public class PhotosDataManager {

	private int lastPage;
	private String lastTag = "";
	private SuperGetTagConnector superGetTagConnector;
	private GetCacheDataLaterConnectionCallback<PhotosInfo> callback;

	public PhotosDataManager(SuperGetTagConnector superGetTagConnector,
			GetCacheDataLaterConnectionCallback<PhotosInfo> callback) {
		super();
		this.superGetTagConnector = superGetTagConnector;
		this.callback = callback;
	}

	public void getData(String tag,PhotosInfo info) {
		tag = tag.replace(" ", "//%20").replace("，", "").replace("~", "")
				.replace(",", "").replace("/", "").replace(";", "")
				.replace("。", "");
		// The comparison uses the cleaned tag, so inputs that differ only in stripped characters
		// count as the same search.
		if (!lastTag.equals(tag)) {
			lastTag = tag;
			superGetTagConnector.getSearchData(tag, 0, callback);
			lastPage = 1;
		} else {
			// Empty data sends no request and fires no callback.
			if(info.data.size()==0) return;
			// Example: with pages 3 and lastPage 1, the call requests items after the last id and
			// sets lastPage to 2; once lastPage reaches 3, the callback gets null with false.
			if (lastPage < info.pages) {
				int lastId=info.data.get(info.data.size()-1).getId();
				superGetTagConnector.getSearchData(tag, lastId, callback);
				lastPage++;
			} else
				callback.result(null,false);
		}
	}
	/**
	 * @return the lastPage
	 */
	public int getLastPage() {
		return lastPage;
	}
	/**
	 * @param lastPage the lastPage to set
	 */
	public void setLastPage(int lastPage) {
		this.lastPage = lastPage;
	}
	/**
	 * @return the lastTag
	 */
	public String getLastTag() {
		return lastTag;
	}
	/**
	 * @param lastTag the lastTag to set
	 */
	public void setLastTag(String lastTag) {
		this.lastTag = lastTag;
	}
	
}
