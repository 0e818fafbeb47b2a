/*
 * Sends comment, like and report requests for a painting as POSTs, and reads its like list as a
 * GET; every URL comes from formatApiUrlByMengju. Each POST carries the target id, a type value,
 * and the AccessKey and DeviceKey from AppConstants. Replies are typed as the inner classes
 * ArtCommentAdd and ActLike, or as PaintZanResponse and BaseResponse.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.connector.response.PaintZanResponse;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.util.AppConstants;

import java.util.HashMap;
import java.util.Map;

public class PaintAddCommentConnector extends Super_BaseConnector {

	// 添加评论
	public final String API_ADD_CONNECTOR_TAG = "paintingComment/add";
	public final String API_IS_LIKE_PAINTER = "painting/liked";
	public final String API_IS_REPORT_COMMENT = "paintingComment/report";
	/**
	 * Template used by likeList: the id goes into the first placeholder and lastId into the
	 * second.
	 */
	public final String API_IS_LIKE_LIST = "like/paintingList?id=%s&lastId=%s";

	public PaintAddCommentConnector(Context context) {
		super(context);
	}

	/**
	 * id:消息Id，body：评论内容返回评论Js
	 * 
	 */

	public void setConnector(String id, String body, int type, ConnectionCallback<ArtCommentAdd> callback) {

		// The comment body goes out unchanged as content, next to id and type.
		String url = this.formatApiUrlByMengju(API_ADD_CONNECTOR_TAG);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("content", body);
		params.put("type", type);
		params.put("ak", AppConstants.AccessKey);
		params.put("dk", AppConstants.DeviceKey);

		super.AsyncPost(url, params, ArtCommentAdd.class, callback); 
	}

	/**
	 * liked and type are sent exactly as the caller gives them.
	 */
	public void isLike(String id, int liked, int type, ConnectionCallback<ActLike> callback) {
		String url = this.formatApiUrlByMengju(API_IS_LIKE_PAINTER);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("liked", liked);
		params.put("type", type);
		params.put("ak", AppConstants.AccessKey);
		params.put("dk", AppConstants.DeviceKey);

		super.AsyncPost(url, params, ActLike.class, callback);
	}

	/**
	 * Uses the three-argument AsyncGet, which takes no cache-name argument, and sends neither ak
	 * nor dk.
	 */
	public void likeList(String id, String lastId, ConnectionCallback<PaintZanResponse> callback) {
		String url = this.formatApiUrlByMengju(API_IS_LIKE_LIST, id, lastId);
		super.AsyncGet(url, PaintZanResponse.class, callback);
	}

	/**
	 * Same id, type and key fields as a comment but without content; the reply is a plain
	 * BaseResponse.
	 */
	public void reportComment(String id, int type, ConnectionCallback<BaseResponse> callback) {
		String url = this.formatApiUrlByMengju(API_IS_REPORT_COMMENT);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("type", type);
		params.put("ak", AppConstants.AccessKey);
		params.put("dk", AppConstants.DeviceKey);

		super.AsyncPost(url, params, BaseResponse.class, callback);
	}

	/**
	 * Reply type for isLike; besides code and msg it holds likedNum.
	 */
	public class ActLike {
		public int code;
		public String msg;
		public int likedNum;
	}

	/**
	 * Reply type for a new comment; cid is a string identifier held alongside the numeric id.
	 */
	public class ArtCommentAdd {
		public String cid;
		public int status; // 是否显示的判断
		public String nickname; // 评论人名字
		public String avatar; // 评论人头像地址
		public int uid; // 评论用户ID
		public String content; // 评论内容
		public long createTime; // 评论时间
		public int id; // 评论ID
		public int aid; // 作画ID
		public int floor; // 楼层
		public int code;// 错误时返回的代码
	}
}
