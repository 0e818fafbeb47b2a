/*
 * Builds request URLs for news lists, news details and the user's like and comment notices, and
 * passes them to the inherited asynchronous GET helpers. News and detail URLs go through
 * formatApiUrlByChaoNeng, while notice and category-news URLs go through formatApiUrlByMengju; the
 * two differ only in the base address they prepend. Methods taking a
 * GetCacheDataLaterConnectionCallback may first deliver a stored copy flagged true, then the
 * network result flagged false. The "More" variants take a plain ConnectionCallback and get only
 * the network result. The cache name passed decides what is stored: the info feed, first notice
 * pages and each detail.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.connector.response.ComicNewsResponse;
import com.jalnorix.mengju.connector.response.InfoDetailResponse;
import com.jalnorix.mengju.connector.response.InfoResponse;
import com.jalnorix.mengju.connector.response.NoticeResponse;

public class SuperInfoConnector extends Super_BaseConnector{
	
	/**
	 * Placeholders are filled by position through setApiParam, not by String.format, so a long
	 * value can fill this "%s".
	 */
	private final String info_url="/news?lastTime=%s";
	
	private final String notice_like_url = "/like/history?lastId=%d";
	
	private final String notice_comment_url = "/paintingcomment/history?lastId=%d";
	
	/**
	 * The category is fixed in the template, so both news lists share one endpoint and differ only
	 * in cat; lastId is filled first, then lastTime.
	 */
	private final String comice_news = "/news/more?lastId=%d&lastTime=%s&cat=动漫资讯";
	
	private final String acg_news = "/news/more?lastId=%d&lastTime=%s&cat=ACG精品文章";

	private final String info_detail_url="/newsdetail?id=%d";
	public SuperInfoConnector(Context context) {
		super(context);
	}
	
	/**
	 * The cache name is fixed, so the stored copy is replaced by whichever page last came back
	 * successfully, whatever lastTime was passed.
	 */
	public void getInfo(long lastTime,GetCacheDataLaterConnectionCallback<InfoResponse> callback) {
		String url = formatApiUrlByChaoNeng(info_url, lastTime);
		super.AsyncGet(url, "mengju_info", InfoResponse.class, callback);
	}
	
	
	
	/**
	 * 获得用户点赞消息
	 */
	public void getNotice_Like(String lastId,GetCacheDataLaterConnectionCallback<NoticeResponse> callback) {
		String url = formatApiUrlByMengju(notice_like_url, lastId);
		// An empty lastId marks the first page, which is cached under "notice_like" and offered
		// from the cache first; later pages pass an empty cache name, so nothing is written. With
		// an empty lastId the URL ends in "lastId=" with no value.
		if("".equals(lastId)){
			AsyncGet(url, "notice_like", NoticeResponse.class, callback);
		}else{
			AsyncGet(url, "", NoticeResponse.class, callback);
		}
	}
	
	/**
	 * 获得用户留言消息
	 */
	public void getNotice_Comment(String lastId,GetCacheDataLaterConnectionCallback<NoticeResponse> callback) {
		String url = formatApiUrlByMengju(notice_comment_url, lastId);
		// Same first-page rule as the like notices, with "notice_comment" as the cache name.
		if("".equals(lastId)){
			AsyncGet(url, "notice_comment", NoticeResponse.class, callback);
		}else{
			AsyncGet(url, "", NoticeResponse.class, callback);
		}
	}
	
	/**
	 * 动漫资讯列表
	 */
	public void getComicNewsInfo(int lastId,long lastTime,GetCacheDataLaterConnectionCallback<ComicNewsResponse> callback) {
		String url = formatApiUrlByMengju(this.comice_news,lastId,lastTime);
		super.AsyncGet(url, null, ComicNewsResponse.class, callback);
	}
	/**
	 * 动漫资讯列表
	 */
	public void getComicNewsInfoMore(int lastId,long lastTime,ConnectionCallback<ComicNewsResponse> callback) {
		String url = formatApiUrlByMengju(this.comice_news,lastId,lastTime);
		// Goes to the five-argument GET with a null user agent and null cache name, so the
		// callback receives only the network result, which is null if the download or parsing
		// fails.
		super.AsyncGet(url, null, null,ComicNewsResponse.class, callback);
	}
	
	/**
	 * acg精选文章
	 */
	public void getACGNewsInfo(int lastId,long lastTime,GetCacheDataLaterConnectionCallback<ComicNewsResponse> callback) {
		String url = formatApiUrlByMengju(this.acg_news,lastId,lastTime);
		super.AsyncGet(url, null, ComicNewsResponse.class, callback);
	}
	
	/**
	 * acg精选文章
	 */
	public void getACGNewsInfoMore(int lastId,long lastTime,ConnectionCallback<ComicNewsResponse> callback) {
		String url = formatApiUrlByMengju(this.acg_news,lastId,lastTime);
		super.AsyncGet(url, null,null, ComicNewsResponse.class, callback);
	}
	
	public void getInfoMore(long lastTime,ConnectionCallback<InfoResponse> callback) {
		String url = formatApiUrlByChaoNeng(info_url, lastTime);
		super.AsyncGet(url, null,null, InfoResponse.class, callback);
	}

	/**
	 * No argument is passed, so the lastTime placeholder stays in the returned string as a literal
	 * "%s".
	 */
	public String getAPI(){
		return formatApiUrlByChaoNeng(info_url);
	}
	/**
	 * 获取资讯详情的api
	 */
	public String getDetailAPI(int id){
		return formatApiUrlByChaoNeng(info_detail_url,id);
	}
	
	public void getDetail(int id,GetCacheDataLaterConnectionCallback< InfoDetailResponse> callback){
		String url = formatApiUrlByChaoNeng(info_detail_url,id);
		// Each detail is cached under its own name, e.g. id 42 gives "mengju_info_detail_42", so a
		// stored copy of that article can be delivered before the network reply.
		super.AsyncGet(url, "mengju_info_detail_"+id, InfoDetailResponse.class,callback);
	}
	
		
}
