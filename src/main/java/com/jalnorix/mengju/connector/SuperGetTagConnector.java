/*
 * Loads recommended themes, hot topics, search results, theme pictures and topic pictures with GET
 * requests. Free-text tags are cleaned before they go into a URL, and search terms get extra
 * escaping on top of the tag cleaning. getTagAPI and getSearchAPI only return URL strings built by
 * formatApiUrlByChaoNeng.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.connector.response.TagResponse;
import com.jalnorix.mengju.entity.PhotosInfo;
import com.jalnorix.mengju.entity.TagInfo;

public class SuperGetTagConnector extends Super_BaseConnector {

	public SuperGetTagConnector(Context context) {
		super(context);
	}

	private final String theme_url = "picture/theme?";// 推荐
	private final String tag_detail = "painting/huatiList?huati=%s&lastId=%d";// 标签
	private final String tag_url = "topic/getHotTopic?lastId=%d";
	private final String search_url = "search?keyword=%d&lastId=%d";
	private final String theme_id_url = "Picture/themePicture?themeId=%d&lastId=%d";

	public void getTagDefault(GetCacheDataLaterConnectionCallback<TagInfo> callback) {
		String url = super.formatApiUrlByMengju(theme_url);

		// The default theme list is cached under the fixed name "mengju_theme".
		super.AsyncGet(url, "mengju_theme", TagInfo.class, callback);
	}

	public void getTag(GetCacheDataLaterConnectionCallback<TagResponse> callback) {
		// Always requests the first page, since lastId is fixed at 0, and caches the result as
		// "mengju_tag".
		String url = super.formatApiUrlByMengju(tag_url, 0);

		super.AsyncGet(url, "mengju_tag", TagResponse.class, callback);
	}

	public String getTagAPI() {

		return super.formatApiUrlByChaoNeng(theme_url);
	}

	public void getSearchData(String tag, int lastId, GetCacheDataLaterConnectionCallback<PhotosInfo> callback) {

		// Percent-escapes &, # and = so they cannot split the query, then deletes the full-width
		// comma, tilde, comma, slash, semicolon and ideographic full stop. For example, "a&b,c"
		// becomes "a%26bc".
		String url = super.formatApiUrlByChaoNeng(search_url, tag.replace("&", "%26").replace("#", "%23")
				.replace("=", "%3D").replace(" ", "//%20").replace("，", "").replace("~", "")
				.replace(",", "").replace("/", "").replace(";", "").replace("。", ""), lastId);

		super.AsyncGet(url, "", PhotosInfo.class, callback);
	}

	//获取主题数据
	public void getThemeData(int themeId, int lastId, GetCacheDataLaterConnectionCallback<PhotosInfo> callback){
		// Both values are numbers, so no text cleaning is applied.
		String url = super.formatApiUrlByMengju(theme_id_url, themeId, lastId);
		super.AsyncGet(url, "", PhotosInfo.class, callback);
	}
	
	public void getTagData(String tag, int lastId, GetCacheDataLaterConnectionCallback<PhotosInfo> callback) {
		// Applies the same deletions as getSearchData but does not escape &, # or =.
		String url = super.formatApiUrlByMengju(tag_detail, tag.replace(" ", "//%20").replace("，", "").replace("~", "")
				.replace(",", "").replace("/", "").replace(";", "").replace("。", ""), lastId);
		
		super.AsyncGet(url, "", PhotosInfo.class, callback);
	}

	public String getSearchAPI(String tag) {

		return super.formatApiUrlByChaoNeng(search_url, tag, 0);
	}

}
