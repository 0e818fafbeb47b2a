/*
 * Base for network calls. URL helpers fill %s or %d placeholders in order and append the device
 * key, access key and version. The Mengju variant also appends os and channel parameters. Each
 * request runs as an AsyncIncident on a shared five-thread pool, and its result goes back through
 * an Android Handler made on the calling thread. Several GET and POST variants save the raw
 * response under a cache name through FileUtils and can return the previously cached object at
 * once.
 */
package com.jalnorix.mengju.person;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalnorix.mengju.connector.callback.AsyncIncident;
import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.FileUtils;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.util.WebRequest2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络访问基类
 */

public class Chw_BaseConnector {

	/**
	 * Log tag that subclasses pass to UiUtils.log.
	 */
	protected final String tag = "网络访问";
	// 线程池
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(5);
	/**
	 * Passed to every FileUtils cache call and to the network check, so set it before using the
	 * cache helpers.
	 */
	protected Context context;

	// 获取访问密钥
	private final String API_ATK = "user/atk?";

	public Chw_BaseConnector() {
	}

	public Chw_BaseConnector(Context context) {
		super();
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** 格式化api地址 */
	public String formatApiUrlFormFahao(String apiUrl, Object... param) {
		return formatApiUrlByChaohaowan(apiUrl.indexOf("http://") == -1 ? AppConstants.ACCESS_LINK
				+ apiUrl
				: apiUrl, param);
	}

	/**
	 * 用于超号玩接口调用
	 * 
	 * @description 格式化api地址
	 * */
	public String formatApiUrlByChaohaowan(String apiUrl, Object... param) {
		// Each param fills the next placeholder through string concatenation, so a null param
		// becomes "null"; for example "user/%d/list" with 42 gives "user/42/list".
		for (int i = 0; param != null && i < param.length; i++) {
			apiUrl = setApiParam(apiUrl, param[i] + "");
		}
		// The separator depends on any "?" already present: "user/atk?" already has one, so the
		// result is "user/atk?&dk=...".
		if (apiUrl.indexOf("?") == -1)
			apiUrl += "?";
		else
			apiUrl += "&";
		// VersionNumber is joined straight after AccessKey with no separator added here.
		String endString = "dk=" + AppConstants.DeviceKey + "&ak="
				+ AppConstants.AccessKey + AppConstants.VersionNumber;

		apiUrl += endString;

		return apiUrl.indexOf("http://") == -1 ? AppConstants.ACCESS_LINK
				+ apiUrl : apiUrl;
	}

	/**
	 * 用于梦聚
	 * 
	 * @description 格式化api地址
	 * */
	public String formatApiUrlByMengju(String apiUrl, Object... param) {
		for (int i = 0; param != null && i < param.length; i++) {
			apiUrl = setApiParam(apiUrl, param[i] + "");
		}
		if (apiUrl.indexOf("?") == -1)
			apiUrl += "?";
		else
			apiUrl += "&";
		// Same steps as the Chaohaowan variant, plus os=a and channel, with MENGJU_API_PUBLISH as
		// the prefix.
		String endString = "dk=" + AppConstants.DeviceKey + "&ak="
				+ AppConstants.AccessKey + AppConstants.VersionNumber+"&os=a" +
				"&channel="+AppConstants.CHANNEL;

		apiUrl += endString;

		return apiUrl.indexOf("http://") == -1 ? AppConstants.MENGJU_API_PUBLISH
				+ apiUrl : apiUrl;
	}

	protected String setApiParam(String apiUrlFormat, String param) {
		// Treating %d as %s lets both placeholder kinds be filled the same way.
		apiUrlFormat = apiUrlFormat.replace("%d", "%s");

		int index = 0;
		if (apiUrlFormat.indexOf("%s") != -1)
			index = apiUrlFormat.indexOf("%s");
		else
			new Exception("字符串格式转换错误");

		// Only the first placeholder is replaced per call, and its two characters are dropped:
		// "a/%s/b" with "7" gives "a/7/b".
		String first = apiUrlFormat.substring(0, index);
		String last = apiUrlFormat.substring(index + 2,
				apiUrlFormat.length());
		return first + param + last;
	}

	/**
	 * 异步get请求
	 * 
	 * @param url
	 * @param json
	 * @param callback
	 */
	public <T> void AsyncGet(String url, Class<T> json,
			ConnectionCallback<T> callback) {
		// An empty cacheName means nothing is saved and nothing is read back.
		this.AsyncGet(url, "", json, callback);
	}

	public <T> T AsyncGet(String url, String cacheName, Class<T> json,
			ConnectionCallback<T> callback) {
		return AsyncGet(url, "", cacheName, json, callback);
	}

	/**
	 * The AtkInfo is parsed on a pool thread, and the callback gets null when no body arrives.
	 */
	public void getAtk(ConnectionCallback callback) {
		AsyncRequest(new AsyncIncident() {

			@Override
			public Object incident() {
				// 创建请求路径
				String url = formatApiUrlByMengju(API_ATK);

				// 创建请求，并获取数据
				WebRequest2 wr = new WebRequest2(url);
				byte[] by = wr.SyncGet();

				return by == null ? null : FileUtils.ReadFromJsonData(by,
						AtkInfo.class);
			}
		}, callback);
	}

	/** 异步get请求 */
	public <T> T AsyncGet(final String url, final String userAgent,
			final String cacheName, final Class<T> json,
			ConnectionCallback<T> callback) {

		// Runs on a pool thread, not on the caller's thread.
		AsyncIncident<T> incident = new AsyncIncident<T>() {
			@Override
			public T incident() {
				// 创建请求，并获取数据
				WebRequest req = new WebRequest(url, userAgent);
				byte[] buffer = req.SyncGet();

				// 将json转实体
				Object t = null;
				if (buffer != null) {
					// 如果需要保存数据就保存到硬盘上
					if (!StringUtils.isEmpty(cacheName)) {
						System.out.println("cacheName" + cacheName);
						// The raw text is saved before parsing, even when json is null.
						FileUtils.saveDataToFile(context, cacheName,
								new String(buffer));

					}
					if (json != null)
						t = FileUtils.ReadFromJsonData(buffer, json);
				}

				return (T) t;
			}
		};
		AsyncRequest(incident, callback);
		// The cache is read now, while the new request is still running, so this returns the
		// earlier stored response, or null without a cacheName.
		return StringUtils.isEmpty(cacheName) ? null : (T) getCacheDataByName(
				cacheName, json);
	}

	/** 异步get请求 */
	public void AsyncGet(final String url,
			ConnectionCallback<JSONObject> callback) {

		AsyncIncident<JSONObject> incident = new AsyncIncident<JSONObject>() {
			@Override
			public JSONObject incident() {
				// 创建请求，并获取数据
				WebRequest req = new WebRequest(url);
				byte[] buffer = req.SyncGet();

				// 将json转实体
				JSONObject jo = null;
				if (buffer != null)
					try {
						// A parse failure prints the trace and hands null to the callback.
						jo = new JSONObject(new String(buffer));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				return jo;
			}
		};
		AsyncRequest(incident, callback);
	}

	public <T> void AsyncGet(final String url, final String cacheName,
			final Class<T> json, final GetCacheDataLaterConnectionCallback<T> callback) {
		// The callback can fire twice: first with the cached copy and true, synchronously, then
		// with the network result and false. The request also overwrites that cache entry.
		T t = getCacheDataByName(cacheName, json);
		if (t != null)
			callback.result(t,true);
		AsyncGet(url, "", cacheName, json, new ConnectionCallback<T>() {
			@Override
			public void result(T response) {
				callback.result(response,false);
			}

		});
	}
	// 有缓存时从网络重新拉取，无缓存时直接回调空结果
		public <T> void getCacheDataIsNonentityByConnection(final String url, final String cacheName,
				final Class<T> json, final GetCacheDataLaterConnectionCallback<T> callback) {
			// With no cache, the callback gets null and true synchronously and no request is made.
			// With a cache, the cached value itself is never delivered.
			T t = getCacheDataByName(cacheName, json);
			if (t != null) {
				AsyncGet(url, "", cacheName, json, new ConnectionCallback<T>() {
					@Override
					public void result(T response) {
						callback.result(response,false);
					}
				});
			} else
				callback.result(t,true);

		}

	/**
	 * 异步post请求
	 * 
	 * @param json
	 * @param callback
	 */
	public <T> void AsyncPost(final String url, final Class<T> json,
			ConnectionCallback<T> callback) {
		// Delegates with no cache name and an empty parameter map.
		AsyncPost(url, "", new HashMap(), json, callback);
	}

	/** 异步post请求，并将返回结果保存到本地<br/> */
	public <T> T AsyncPost(final String url, final String cacheName,
			final Class<T> json, ConnectionCallback<T> callback) {

		return AsyncPost(url, cacheName, new HashMap(), json, callback);
	}

	/** 异步post请求 */
	public <T> void AsyncPost(final String url, Map<String, Object> params,
			final Class<T> json, ConnectionCallback<T> callback) {
		AsyncPost(url, "", params, json, callback);

	}

	/** 异步post请求SyncPost(String url, Map<String, Object> pairs, File file,String fileName) */
	public <T> void AsyncPost(final String url,
			final Map<String, Object> params, final File file, final String name,
			final Class<T> json, ConnectionCallback<T> callback) {
		AsyncIncident<T> incident = new AsyncIncident<T>() {

			@Override
			public T incident() {
				// 创建请求，并获取数据
				WebRequest request = new WebRequest();
				// Sends the params as a multipart post with one file attached under the given
				// name.
				byte[] buffer = request.SyncPost(url, params, file,name);

				// 将json转实体
				Object t = null;
				if (buffer != null && json != null)
					t = FileUtils.ReadFromJsonData(buffer, json);

				return (T) t;
			}
		};
		AsyncRequest(incident, callback);
	}
	/** 异步post请求,并将返回结果保存到本地<br/> */
	public <T> T AsyncPost(final String url, final String cacheName,
			final Map<String, Object> params, final Class<T> json,
			ConnectionCallback<T> callback) {

		AsyncIncident<T> incident = new AsyncIncident<T>() {

			@Override
			public T incident() {
				// 创建请求，并获取数据
				WebRequest request = new WebRequest();
				// The response is saved only when a cacheName is given, and before parsing.
				byte[] buffer = request.SyncPost(url, params);

				// 将json转实体
				Object t = null;
				if (buffer != null) {
					// 如果需要保存数据就保存到硬盘上
					if (!StringUtils.isEmpty(cacheName))
						FileUtils.saveDataToFile(context, cacheName,new String(buffer));
					if (json != null)
						t = FileUtils.ReadFromJsonData(buffer, json);
				}
				return (T) t;
			}
		};
		AsyncRequest(incident, callback);
		// As with the cached GET, this returns the earlier stored response, not the one being
		// fetched.
		return StringUtils.isEmpty(cacheName) ? null : (T) getCacheDataByName(
				cacheName, json);
	}

	public <T> void AsyncPost(final String url, final File file, final Class<T> json,
			ConnectionCallback<T> callback) {
		AsyncIncident<T> incident = new AsyncIncident<T>() {
			public T incident() {
				WebRequest request = new WebRequest();
				byte[] buffer = request.SyncPost(url, file);
				return buffer == null ? null : FileUtils.ReadFromJsonData(
						buffer, json);
			}
		};
		AsyncRequest(incident, callback);
	}

	/**
	 * 异步put请求
	 * 
	 * @param json
	 * @param callback
	 */
	public <T> void AsyncPut(final String url, final Class<T> json,
			ConnectionCallback<T> callback) {
		// Passes null params.
		AsyncPut(url, null, json, callback);
	}

	/** 异步put请求 */
	public <T> void AsyncPut(final String url, final Map<String, Object> params,
			final Class<T> json, ConnectionCallback<T> callback) {
		AsyncIncident<T> incident = new AsyncIncident<T>() {

			@Override
			public T incident() {

				WebRequest2 webRequest2 = new WebRequest2();
				// Uses WebRequest2, where the GET and POST helpers above use WebRequest.
				byte[] buffer = webRequest2.SyncPut(url, params);
				return buffer == null ? null : FileUtils.ReadFromJsonData(
						buffer, json);
			}
		};
		AsyncRequest(incident, callback);
	}

	/** 异步请求编写 */
	public <T> void AsyncRequest(final AsyncIncident<T> incident,
			final ConnectionCallback<T> callback) {
		System.out.println("thread" + Thread.currentThread().getId());
		// The no-argument Handler binds to the calling thread's Looper. Call this from a thread
		// that has one, usually the main thread, where the callback then runs. With a null
		// callback the request still runs, but its result is dropped.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (callback != null)
					callback.result((T) msg.obj);
			}
		};

		executorService.submit(new Runnable() {

			@Override
			public void run() {
				// If incident throws, submit keeps the exception in the unused Future, so no
				// message is sent and the callback never fires.
				T obj = incident.incident();
				Message msg = handler.obtainMessage();
				// A null result is still posted, so callbacks must accept null.
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		});
	}

	/** 使用noted名称获取本地对应的数据 */
	public <T> T getCacheDataByName(String cacheName, Class<T> class1) {
		return FileUtils.getCacheData(context, cacheName, class1);
	}

	/** 根据noted名称删除缓存对象 */
	public void deleteCacheDataByName(String cacheName) {
		FileUtils.deleteCacheData(context, cacheName);
	}
	
	/** 有网络时根据名称保存缓存数据 */
	public void saveCacheDataByName(String cacheName,String content) {
		// Nothing is saved when there is no network connection, and nothing reports that it was
		// skipped.
		if(UiUtils.isNetworkConnected(context))
		FileUtils.saveDataToFile(context, cacheName,content);
	}


}
