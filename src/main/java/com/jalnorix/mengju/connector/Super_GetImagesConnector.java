/*
 * Loads image lists (special picks, gender-based recommendations, original works and topic lists)
 * through the Mengju URL builder and the inherited cache-later GET. The first page of each of the
 * first three lists is cached under its own name, so a stored copy can appear before the network
 * reply. Later pages and topic lists pass an empty cache name and are never saved.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.PaintingInfo;
import com.jalnorix.mengju.entity.SpecialInfo;

public class Super_GetImagesConnector extends Super_BaseConnector{
	
	public Super_GetImagesConnector(Context context) {
		super(context);
	}


	
	public static final String tag_url = "/painting/huatiList?huati=%s&lastId=%d";
	
	
	public static final String special_url = "picture/special?lastId=%d&postTime=%d" ;
	
	public static final String special_cache_name = "special_cache_data";
	
	public static final String recom_url = "picture/special?lastId=%d&postTime=%d&gender=%d";
	
	public static final String recomd_cache_name = "recomd_cache_data";
	
	public static final String coimc_url = "/painting/originalList?lastId=%d&lastTime=%s";
	
	public static final String comic_cache_name ="comic_list_cache_data";
	
	
	
	public void getImageSpecial(int lastId,long postTime,GetCacheDataLaterConnectionCallback<SpecialInfo>callback){
		String specialUrl = formatApiUrlByMengju(special_url,lastId,postTime);
		// lastId 0 marks the first page, kept under special_cache_name; later pages are fetched
		// without caching.
		if(lastId==0)
			AsyncGet(specialUrl, special_cache_name, SpecialInfo.class, callback);
		else 
			AsyncGet(specialUrl,"", SpecialInfo.class, callback);

	}
	
	
	public void getRecomdSpecial(int lastId,long postTime,int gender,GetCacheDataLaterConnectionCallback<SpecialInfo>callback){
		// The arguments fill lastId, postTime and gender in order, e.g. 0, 0, 1 gives
		// "lastId=0&postTime=0&gender=1".
		String recomdUrl = formatApiUrlByMengju(recom_url,lastId,postTime,gender);
		if(lastId==0)
			AsyncGet(recomdUrl, recomd_cache_name, SpecialInfo.class, callback);
		else 
			AsyncGet(recomdUrl,"", SpecialInfo.class, callback);

	}
	
	public void getComicImageSpecial(String lastId,long lastTme,GetCacheDataLaterConnectionCallback<PaintingInfo>callback){
		String recomdUrl = formatApiUrlByMengju(coimc_url,lastId	,lastTme);
		// Only an empty lastId together with lastTme 0 counts as the first page, cached as
		// "painter_list"; lastId must not be null, since equals is called on it.
		if(lastId.equals("")&&lastTme==0)
			AsyncGet(recomdUrl, "painter_list", PaintingInfo.class, callback);
		else 
			AsyncGet(recomdUrl,"", PaintingInfo.class, callback);

	}
	
	/**
	 * 标签
	 */
	public void getTagImage(String huati,String lastId,
			GetCacheDataLaterConnectionCallback<PaintingInfo> callback) {
		// huati fills the first placeholder and lastId the second, matching the template's order.
		String tagUrl = formatApiUrlByMengju(tag_url,huati,lastId);
		
		AsyncGet(tagUrl, "", PaintingInfo.class, callback);
	}

	public String getAPi(){
		// Unlike getImageSpecial, this uses the ChaoNeng base and fills only lastId with 0,
		// leaving the postTime placeholder as "%s".
		return formatApiUrlByChaoNeng(special_url,0);
	}
	
}
