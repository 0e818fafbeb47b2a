/*
 * Fetches the activity list, an activity's detail and its comment pages through the inherited
 * cache-later GET, using the ChaoNeng URL builder throughout. Only the list's first page is kept
 * under a named cache so it can be shown before the network reply; detail and comment requests
 * pass an empty cache name.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.connector.response.ActDetailComResponse;
import com.jalnorix.mengju.connector.response.ActivityDetailResponse;
import com.jalnorix.mengju.entity.ActivelInfo;

public class Super_GetActivityImagesConnector extends Super_BaseConnector{
	
	
	public static final String special_url = "getActivityList?lastId=%d" ;
	
	public static final String special_cache_name = "special_image_cache_data";
	
	private final String info_detail_url="/getActivityInfo?aid=%d";
	
	private final String info_detail_comment = "/getActivityComment?aid=%d&lastId=%d&lastTime=%s";
	
	public Super_GetActivityImagesConnector(Context context) {
		super(context);
	}
	
	public void getActivityImage(int lastId,GetCacheDataLaterConnectionCallback<ActivelInfo>callback){
		String specialUrl = formatApiUrlByChaoNeng(special_url,lastId);
		// lastId 0 marks the first page, the only one cached under special_cache_name.
		if(lastId==0)
			AsyncGet(specialUrl, special_cache_name, ActivelInfo.class, callback);
		else 
			AsyncGet(specialUrl,"", ActivelInfo.class, callback);

	}
	
	public String getAPi(){
		// Returns the first-page list URL, with lastId fixed at 0.
		return formatApiUrlByChaoNeng(special_url,0);
	}
	
	/**
	 * 获取活动详情的api
	 */
	public String getDetailAPI(int id){
		return formatApiUrlByChaoNeng(info_detail_url,id);
	}
	
	public void getDetail(int id,GetCacheDataLaterConnectionCallback<ActivityDetailResponse> callback){
		String url = formatApiUrlByChaoNeng(info_detail_url,id);
		super.AsyncGet(url,"", ActivityDetailResponse.class,callback);
	}
	
	public String getDetailCommentAPI(int id,int lastId){
		
		// Only aid and lastId are filled, so the lastTime placeholder stays in the returned string
		// as "%s".
		return formatApiUrlByChaoNeng(info_detail_comment,id,lastId);
		
	}
	/**
	 * 获取评论的列表
	 */
	public void getCommentDetail(int id,int lastId,long lastTime,GetCacheDataLaterConnectionCallback<ActDetailComResponse>callback){
		// The arguments fill aid, lastId and lastTime in that order.
		String url = formatApiUrlByChaoNeng(info_detail_comment,id,lastId,lastTime);
		super.AsyncGet(url,"", ActDetailComResponse.class, callback);
	}
}
