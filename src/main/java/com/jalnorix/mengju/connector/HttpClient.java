/*
 * Wraps each server endpoint in one method that builds its URL from a template with
 * formatApiUrlByMengju or formatApiUrlByChaoNeng and hands it to a BaseConnector GET. Most list
 * calls name a cache only for their first page: an empty lastId, or a lastId of 0, selects a named
 * cache so that page shows from disk at once and then refreshes, while later pages pass an empty
 * name. A single shared instance comes from getInstance, built on the application context, and
 * that constructor also sets the static ConnectivityManager used by getNetWorkState.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;
import android.net.ConnectivityManager;

import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.connector.response.BannerResponse;
import com.jalnorix.mengju.connector.response.DailyItemResonse;
import com.jalnorix.mengju.connector.response.InfoDetailResponse;
import com.jalnorix.mengju.connector.response.InfoResponse;
import com.jalnorix.mengju.connector.response.NoticeResponse;
import com.jalnorix.mengju.connector.response.PictureListResponse;
import com.jalnorix.mengju.connector.response.SplashResponse;
import com.jalnorix.mengju.connector.response.TagResponse;
import com.jalnorix.mengju.connector.response.ThemeResponse;
import com.jalnorix.mengju.connector.response.UserLikeResponse;
import com.jalnorix.mengju.entity.ActivelInfo;
import com.jalnorix.mengju.entity.InfoBanner;
import com.jalnorix.mengju.entity.PaintingInfo;
import com.jalnorix.mengju.util.UiUtils;

/**
 * 该类为具备缓存功能HttpClient连接对象
 * 
 * 
 */
public class HttpClient extends BaseConnector {
	/**
	 * Application context, used for the singleton, the ConnectivityManager and toasts instead of
	 * any Context passed in.
	 */
	private static Context mContext = MyApplication.getContext();
	/**
	 * Templates: each %s or %d is filled in order by setApiParam, which treats both alike, so a %d
	 * slot can take a String such as tag_url's lastId.
	 */
	public static final String daily_tag_url = "daily/all/?topic=%s&lastId=%s";
	public static final String tag_url ="/painting/huatiList?huati=%s&lastId=%d";
	public static final String all_url = "Daily/all?type=%d&lastId=%s";
	public static final String daily_top_url = "Daily/leaderboard?leaderboard=%d&lastId=%s";
	// 保存本地缓存数据名称
	public static final String daily_top_cache_name = "top_daily_cache_data";
	public static final String all_cache_name = "all_daily_cache_data";
	public static final String picture_all_cache = "special_cache_data";
	public static final String activity_all_cache = "special_image_cache_data";
	public static final String recomd_cache_name = "recomd_cache_data";
	public static final String activity_all = "activity/all?lastId=%d";
	public static final String picture_all = "picture/special?lastId=%d&lastTime=%d";
	public static final String recom_url = "picture/special?lastId=%d&lastTime=%d&gender=%d";
	public static final String banner_url = "/startup/banner";
	public static final String coimc_url = "/painting/originalList?lastId=%d&lastTime=%s";
	public static final String onwall_url = "Daily/wall?lastId=%s";
	public static final String onwall_cache_name = "onwall_daily_cache_data";
	public static final String top_cache_name="top_cache_name";
	private final String info_url="/news?lastTime=%s";
    private final String silder="/startup/slider";
	private final String info_detail_url="/newsdetail?id=%d";
	private final String notice_like_url="/like/history?lastId=%d";
	private final String notice_comment_url="/comment/history?lastId=%d";
	private final String top_url= "leaderboard";
    private final String theme_url="picture/theme?";
	private final String paint_tag_url="topic/getHotTopic?lastId=%d";
    public final String API_GetSplashInfo = "startup/openscreen";
	public final String API_USER_LIKE = "like/my?type=%d&lastId=%d";
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static HttpClient client = null;
	/**
	 * Assigned only in the Context constructor, so getNetWorkState needs an instance built that
	 * way, as getInstance does, to exist first.
	 */
	private static ConnectivityManager man;
	
	public HttpClient(Context c) {
		super(c);
		man = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

	}
	
	public HttpClient() {
		
	}

	/**
	 * Returns true only when an active network exists and reports itself available; in both other
	 * cases it also shows a toast, so calling it has a visible side effect.
	 */
	public static boolean getNetWorkState() {
		if (man.getActiveNetworkInfo() != null) {
			if (man.getActiveNetworkInfo().isAvailable()) {
				return true;
			} else {
				UiUtils.toast(mContext, "网络出错了！");
				return false;
			}
		} else {
			UiUtils.toast(mContext, "网络出错了！");
			return false;
		}
	}

	public static HttpClient getInstance() {
		if (client == null) {
			client = new HttpClient(mContext);
		}
		return client;
	}
	/**
	 * 获取梦居上墙列表
	 *
	 * @param lastId
	 *        上次请求结果中最小的ID值
	 * @param callback
	 *       服务器消息回调接口
	 * @return void
	 */
	public void getOnWall(String lastId,final CacheCallback<DailyItemResonse> callback){
		// A null lastId does not equal "" and so takes the branch with no cache name.
		String url = formatApiUrlByMengju(onwall_url, lastId);
		if ("".equals(lastId)) {
			this.AsyncGet(url, onwall_cache_name,DailyItemResonse.class, callback);
		} else {
			this.AsyncGet(url, "",DailyItemResonse.class, callback);
		}
	}
	
	/**
	 * 获得梦居列表
	 *
	 * @param lastId
	 *        上次请求结果中最小的ID值
	 * @param allType
	 * 		  0全部1最新发布
	 * @param callback
	 *       服务器消息回调接口
	 * @return void
	 */
	public void getDailyAll(String lastId, int allType,final CacheCallback<DailyItemResonse> callback) {
		// lastId must not be null here, since equals is called on it; each allType caches
		// separately, e.g. type 1 uses "all_daily_cache_data1".
		String url = formatApiUrlByMengju(all_url,allType, lastId);
		if (lastId.equals("")) {
			this.AsyncGet(url, all_cache_name+allType, DailyItemResonse.class, callback);
		} else {
			this.AsyncGet(url, "", DailyItemResonse.class, callback);
		}
	}
	
	/**
	 * TOP10列表
	 *
	 * @param lastId
	 *        上次请求结果中最小的ID值
	 * @param topType
	 * 		  0本周梦居排行1全站综合排行2热门人物原创3原创画作4虚拟写真
	 * @param callback
	 *       服务器消息回调接口
	 * @return void
	 */
	public void getDailyTop(String lastId, int topType,final CacheCallback<DailyItemResonse> callback) {
		// topType fills the leaderboard slot and lastId the second slot; only the first page, with
		// an empty lastId, uses the per-type cache name.
		String url = formatApiUrlByMengju(daily_top_url,topType ,lastId);
		if ("".equals(lastId)) {
			this.AsyncGet(url, daily_top_cache_name+topType, DailyItemResonse.class, callback);
		} else {
			this.AsyncGet(url, "",DailyItemResonse.class, callback);
		}
	}
	/**
	 * 概念画
	 * @param topic
	 * 		话题tag
	 * @param latId
	 *        上次请求结果中最小的ID值
	 * @param callback
	 *       服务器消息回调接口
	 * @return void
	 */
	public void getDailyTag(String topic, String latId,
			 final CacheCallback<DailyItemResonse> callback) {

		// No cache name is given for topic pages, and the topic is escaped first so its characters
		// stay inside the topic value.
		String url = formatApiUrlByMengju(daily_tag_url, escapeTopic(topic), latId);
		this.AsyncGet(url, "", DailyItemResonse.class, callback);	
	}
	
	/**
	 * 活动图片
	 * @param lastId
	 * 		上次请求结果中最小的ID值
	 * @param callback
	 *		服务器消息回调接口
	 */
	public void getActivityImage(int lastId,final CacheCallback<ActivelInfo> callback){
		String url = formatApiUrlByMengju(activity_all, lastId);
		// lastId 0 marks the first page, the only one given activity_all_cache.
		if (lastId == 0) {
			this.AsyncGet(url, activity_all_cache,ActivelInfo.class, callback);
		} else {
			this.AsyncGet(url, "",ActivelInfo.class, callback);
		}
	}
	
	/**
	 * 特约图片
	 * @param lastId
	 * 		上次请求结果中最小的ID值
	 * @param lastTime
	 * 		上次请求结果中最小的时间值
	 * @param callback
	 *		服务器消息回调接口
	 */
	public void getImageSpecial(int lastId,long lastTime,final CacheCallback<PictureListResponse> callback){

		// The two numbers fill lastId then lastTime, e.g. 20 and 1500 give
		// "picture/special?lastId=20&lastTime=1500".
		String url = formatApiUrlByMengju(picture_all, lastId,lastTime);
		if (lastId == 0) {
			this.AsyncGet(url, picture_all_cache,PictureListResponse.class, callback);
		} else {
			this.AsyncGet(url, "",PictureListResponse.class, callback);
		}
	}
	
	/**
	 * 推荐大图
	 *
	 *@param lastId 上次请求结果中最小的ID值
	 *@param lastTime 上次请求结果中最小的时间值
	 *@param gender 0仅看男神1仅看女神2男神女神都看
	 *@param callback 服务器消息回调接口
	 */
	public void getRecomdSpecial(int lastId, long lastTime, int gender,					
								 final CacheCallback<PictureListResponse> callback) {
		// gender fills the third slot after lastId and lastTime; only lastId 0 uses
		// recomd_cache_name.
		String url = formatApiUrlByMengju(recom_url, lastId,lastTime, gender);
		if (lastId == 0) {
			this.AsyncGet(url, recomd_cache_name, PictureListResponse.class, callback);
		} else {
			this.AsyncGet(url, "", PictureListResponse.class,callback);
		}
	}
	
	/**
	 * 原创图片
	 *
	 * @param lastId
	 *        上次请求结果中最小的ID值
	 * @param lastTime
	 *        上次请求结果中最小的时间值
	 * @param callback
	 *       服务器消息回调接口
	 */
	public void getComicImageSpecial(String lastId,long lastTime,
			 final CacheCallback<PaintingInfo> callback){
		String url = formatApiUrlByMengju(coimc_url, lastId,lastTime);
		// Only the very first page, with both an empty lastId and lastTime 0, uses the
		// "painter_list" cache; lastId must not be null.
		if (lastId.equals("")&& lastTime == 0) {
			this.AsyncGet(url, "painter_list",PaintingInfo.class, callback);
		} else {
			this.AsyncGet(url, "",PaintingInfo.class, callback);
		}
	}
	
	/**
	 * 概念画
	 * @param topic
	 * 		话题tag
	 * @param latId
	 *        上次请求结果中最小的ID值
	 * @param callback
	 *       服务器消息回调接口
	 * @return void
	 */
	public void getTagImage(String topic, String latId,
			 final CacheCallback<PaintingInfo> callback) {

		String url = formatApiUrlByMengju(tag_url, escapeTopic(topic), latId);
		this.AsyncGet(url, "", PaintingInfo.class, callback);
	}

	/**
	 * Escapes "%", "&", "#" and "=" so that they stay part of the topic in the query.
	 */
	private static String escapeTopic(String topic) {
		// % is replaced first, since the later replacements insert % themselves and would
		// otherwise be escaped twice; e.g. "a&b=c" becomes "a%26b%3Dc".
		return topic.replace("%", "%25").replace("&", "%26").replace("#", "%23").replace("=", "%3D");
	}
	
	public void getBannerInfo(final CacheCallback <BannerResponse> callback){
		// The template has no placeholders, so only the fixed query fields are appended.
		String url = formatApiUrlByMengju(banner_url);
		this.AsyncGet(url, "", BannerResponse.class, callback);
	}
	/**
	 * 获得梦居资讯
	 * @param lastTime
	 * @param callback
	 */
	public void getInfo(long lastTime,
			final CacheCallback<InfoResponse> callback) {
		// Uses the ACCESS_LINK base rather than MENGJU_API_PUBLISH, and caches under "mengju_info"
		// whatever lastTime is.
		String url = formatApiUrlByChaoNeng(info_url, lastTime);
		super.AsyncGet(url,"mengju_info", InfoResponse.class, callback);
	}
	/**
	 * 资讯界面连接
	 */
	public void getSilderInfo(final CacheCallback<InfoBanner> callback){
		String url=formatApiUrlByMengju(silder);
		super.AsyncGet(url, "silder_info",InfoBanner.class, callback);
	}
	/**
	 * 获得梦居资讯更多
	 * @param lastTime
	 * @param callback
	 */
	public void getInfoMore(long lastTime,
			com.jalnorix.mengju.connector.Callback<InfoResponse> callback) {
		String url=formatApiUrlByChaoNeng(info_url,lastTime);
		// Null user agent and cache name with a plain Callback, so only the network result is
		// delivered, and the returned value is ignored.
		super.AsyncGet(url, null,null,InfoResponse.class,callback);
	}
	/**
	 * 资讯详情
	 * @param id
	 * @param callback
	 */
	public void getNewsInfoDetail(int id,
			final CacheCallback<InfoDetailResponse> callback) {
		String url = formatApiUrlByChaoNeng(info_detail_url, id);
		// Each article caches under its own name, e.g. id 42 uses "mengju_info_detail_42".
		super.AsyncGet(url, "mengju_info_detail_"+id,InfoDetailResponse.class, callback);
	}
	/**
	 * 获取喜欢消息
	 * @param lastId
	 * @param callback
	 */
	public void getNotice_Like(String lastId,
			final CacheCallback<NoticeResponse> callback) {
		String url = formatApiUrlByMengju(notice_like_url, lastId);
		// Only the first page, with an empty lastId, is cached as "notice_like".
		if ("".equals(lastId)) {
			this.AsyncGet(url, "notice_like",NoticeResponse.class, callback);
		} else {
			this.AsyncGet(url, "",NoticeResponse.class, callback);
		}
	}
	/**
	 * 获取评论消息
	 * @param lastId
	 * @param callback
	 */
	public void getNotice_Comment(String lastId,
			final CacheCallback<NoticeResponse> callback) {
		String url = formatApiUrlByMengju(notice_comment_url, lastId);
		// Only the first page, with an empty lastId, is cached as "notice_comment".
		if ("".equals(lastId)) {
			this.AsyncGet(url, "notice_comment",NoticeResponse.class, callback);
		} else {
			this.AsyncGet(url, "",NoticeResponse.class, callback);
		}
	}
	/**
	 * 获得TOP列表
	 * @param callback
	 */
	public void getTopList(final CacheCallback<PictureListResponse> callback) {
		// Built on the ACCESS_LINK base with no placeholders and cached under top_cache_name.
		String url=formatApiUrlByChaoNeng(top_url);
		super.AsyncGet(url, top_cache_name,PictureListResponse.class, callback);
	}

	/**
	 * 首选 接口
	 * @param callback
	 *       服务器消息回调接口
	 */
	public void getTagDefault(final CacheCallback<ThemeResponse> callback) {
		String url=formatApiUrlByMengju(theme_url);
		this.AsyncGet(url, "mengju_theme", ThemeResponse.class, callback);
	}

    /**
     * 话题首页
     * @param callback
     */
	public void getTag(final CacheCallback<TagResponse> callback) {
		// Always asks for the first page, lastId 0, and caches it as "mengju_tag".
		String url = formatApiUrlByMengju(paint_tag_url,0);
		this.AsyncGet(url, "mengju_tag", TagResponse.class, callback);
	}

    public void getSplashInfo(com.jalnorix.mengju.connector.Callback<SplashResponse> callback){
        String url= formatApiUrlByMengju(API_GetSplashInfo);
        // With a plain Callback this resolves to the overload that saves the body as "SplashInfo"
        // and returns the cached copy; that return value is dropped, so the splash data is
        // delivered once from the network.
        super.AsyncGet(url, "SplashInfo",SplashResponse.class, callback);
    }

	/**
	 * 获取我的喜欢消息列表
	 * @param lastId
	 *       上次请求结果中最小的ID值
	 * @param callback
	 *       服务器消息回调接口
	 */
	public void getUserLike(int type, String lastId,com.jalnorix.mengju.connector.Callback<UserLikeResponse> callback) {
		// type fills the first slot and lastId the second; only the first page saves to "like_my",
		// and the cached copy returned by AsyncGet is not used.
		String url = formatApiUrlByMengju(API_USER_LIKE, type ,lastId);
		if ("".equals(lastId)) {
			super.AsyncGet(url, "like_my", UserLikeResponse.class, callback);
		} else {
			super.AsyncGet(url, "",UserLikeResponse.class, callback);
		}
	}
}
