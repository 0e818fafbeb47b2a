/*
 * Sends two POST requests about an activity: one adds a comment and one updates its like. Each
 * request carries the aid plus the AccessKey and DeviceKey from AppConstants, and both go to URLs
 * built by formatApiUrlByChaoNeng. The callbacks are typed to the inner classes ArtCommentAdd and
 * ActLike, the same classes passed to AsyncPost.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;

import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.util.AppConstants;

import java.util.HashMap;
import java.util.Map;

public class ChwAddConnectorConnector extends Super_BaseConnector {
	
	//添加评论
	public final String API_ADD_CONNECTOR_TAG="addActivityComment";
	/**
	 * Endpoint name for the like request sent by isLike.
	 */
	public final String API_IS_LIKE_ACTIVITY="updateActivityLike";

	public ChwAddConnectorConnector(Context context) {
		super(context);
	}

	/**
	 * id:消息Id，body：评论内容返回评论Js
	 * 
	 */

	public void setConnector(int Id, String Body, ConnectionCallback<ArtCommentAdd> callback) {

		// The aid field carries Id and the content field carries Body unchanged.
		String url = this.formatApiUrlByChaoNeng(API_ADD_CONNECTOR_TAG);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("aid", Id);
		params.put("content", Body);
		params.put("ak", AppConstants.AccessKey);
		params.put("dk", AppConstants.DeviceKey);

		super.AsyncPost(url, params, ArtCommentAdd.class, callback); 
	}

	// 点赞
	public void isLike(int aid, ConnectionCallback<ActLike> callback) {
		String url = this.formatApiUrlByChaoNeng(API_IS_LIKE_ACTIVITY);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("aid", aid);
		params.put("ak", AppConstants.AccessKey);
		params.put("dk", AppConstants.DeviceKey);

		// Only aid and the two keys are sent, so the request carries no like or unlike flag.
		super.AsyncPost(url, params, ActLike.class, callback);
	}

	/**
	 * Reply type for isLike: a code and a message.
	 */
	public class ActLike {
			public int code;
			public String msg;
	}

	// 添加评论的创建内容
	public class ArtCommentAdd {
			public int status; // 是否显示的判断
			public String nickname; // 评论人名字
			public String avatar; // 评论人头像地址
			public int uid; // 评论用户ID
			public String content; // 评论内容
			public long createTime; // 评论时间
			public int id; // 评论ID
			public int aid; // 活动Id
			public int floor; // 楼层
			public int code;// 错误时返回的代码
	}

}
