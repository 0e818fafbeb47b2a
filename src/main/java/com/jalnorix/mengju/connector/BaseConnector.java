/*
 * Builds request URLs for two API hosts and runs HTTP GET, POST and PUT calls off the calling
 * thread, delivering parsed results through callbacks. Each async method wraps its work in an
 * AsyncIncident, which AsyncRequest runs on a shared five-thread pool and hands back through a
 * Handler to the thread that made the call. GET and POST results can also be written to a named
 * cache file through FileUtils, and several overloads return or deliver that cached copy before
 * the network answer arrives. The context field is passed to every cache read and write, so it is
 * set through a constructor or setContext.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.FileUtils;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器连接对象
 * 
 */
public class BaseConnector {

	protected Context context;

	// =================用于调用后台服务API的参数与方法=====================//
	private final String API_ATK = "user/atk?";
	
	public BaseConnector() {
	}

	public BaseConnector(Context context) {
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Static, so every connector instance shares these five worker threads; further submitted
	 * requests wait in the pool's queue until a thread is free.
	 */
	final static private ExecutorService executorService = Executors
			.newFixedThreadPool(5);

	public String formatApiUrlByChaoNeng(String apiUrl, Object... param) {
		for (int i = 0; param != null && i < param.length; i++) {
			apiUrl = setApiParam(apiUrl, param[i] + "");
		}
		// Picks the separator: "?" when the path has no query yet, "&" when the template already
		// started one, so the fixed fields join the query string correctly.
		if (apiUrl.indexOf("?") == -1) {
			apiUrl += "?";
		} else {
			apiUrl += "&";
		}
		// AccessKey and VersionNumber are joined with no separator, so both travel in the single
		// ak value.
		String endString = "dk=" + AppConstants.DeviceKey
				+ "&ak=" + AppConstants.AccessKey + AppConstants.VersionNumber
				+ "&os=a&channel=" + AppConstants.CHANNEL;
		apiUrl += endString;
		if (apiUrl.indexOf("http://") == -1) {
			apiUrl = AppConstants.ACCESS_LINK + apiUrl;
		}
		return apiUrl;
	}
	
	/**
	 * Example: "Daily/all?type=%d&lastId=%s" with params 1 and "" becomes
	 * "Daily/all?type=1&lastId=", then "&dk=...&os=a&channel=..." is appended and
	 * MENGJU_API_PUBLISH is put in front.
	 */
	public String formatApiUrlByMengju(String apiUrl, Object... param) {
		for (int i = 0; param != null && i < param.length; i++) {
			apiUrl = setApiParam(apiUrl, param[i] + "");
		}
		if (apiUrl.indexOf("?") == -1) {
			apiUrl += "?";
		} else {
			apiUrl += "&";
		}
		String endString = "dk=" + AppConstants.DeviceKey
				+ "&ak=" + AppConstants.AccessKey + AppConstants.VersionNumber
				+ "&os=a&channel=" + AppConstants.CHANNEL;
		apiUrl += endString;
		if (apiUrl.indexOf("http://") == -1) {
			apiUrl = AppConstants.MENGJU_API_PUBLISH + apiUrl;
		}
		
		return apiUrl;
	}

	/**
	 * API地址参数填空公共实现代码
	 * 
	 * @param api
	 *            模块API请求地址
	 * @param param
	 *            要替换参数的内容
	 * @return 替换后字符串API地址
	 */
	protected String setApiParam(String api, String param) {
		// Each call fills only the first placeholder; %d is first turned into %s so both kinds
		// count, which lets a String or a number fill either.
		String s = api.replace("%d", "%s");
		int index = 0;
		if (s.indexOf("%s") != -1) {
			index = s.indexOf("%s");
		} else {
			new Exception("字符串格式转换错误");
		}
		// Splices param in place of the two-character marker, e.g. "a=%s&b=%s" with "7" gives
		// "a=7&b=%s" for the next call to fill.
		String start = s.substring(0, index);
		String end = s.substring(index + 2, s.length());
		return start + param + end;
	}

	/**
	 * 获取用户判断是否登录成功的Atk
	 */
	public void getAtk(final Callback callback) {
		// Queries the atk endpoint on the Mengju host and delivers the parsed AtkInfo, or null
		// when the request returns no body.
		AsyncRequest(new AsyncIncident() {
			@Override
			public AtkInfo incident() {
				String url = formatApiUrlByMengju(API_ATK);
				WebRequest wr = new WebRequest(url);
				byte[] by = wr.SyncGet();
				if (by == null) {
					return null;
				}
				return FileUtils.ReadFromJsonData(by, AtkInfo.class);
			}
		},callback);
	}

	/**
	 * 异步GET操作（调用接口方式）
	 *
	 * @param url
	 */
	public <T> void AsyncGet(String url, Class<T> json,
			com.jalnorix.mengju.connector.Callback<T> callback) {
		// Delegates with an empty cache name, so the response is only parsed and delivered.
		AsyncGet(url, "", json, callback);
	}

	public <T> T AsyncGet(String url, String cacheName, Class<T> json,
			 Callback<T> callback) {
		return AsyncGet(url, "", cacheName, json, callback);
	}

	/**
	 * Runs the GET on the pool, saving the raw body under cacheName when one is given and then
	 * parsing it into json; the callback gets null when there is no body or json is null. The
	 * return value is read from the cache file right after the task is submitted, without waiting
	 * for this request.
	 */
	public <T> T AsyncGet(final String url, final String userAgent,
			final String cacheName, final Class<T> json,
			Callback<T> callback) {
		AsyncIncident<T> incident = new AsyncIncident<T>() {
			@Override
			public T incident() {
				T o = null;
				WebRequest req = new WebRequest(url, userAgent);
				byte[] buffer = req.SyncGet();
				if (buffer != null) {
					// The body is saved as text before parsing, so the cache keeps the server's
					// raw response whatever ReadFromJsonData then returns.
					if (!StringUtils.isEmpty(cacheName)) {
						FileUtils.saveDataToFile(context,
								cacheName, new String(buffer));
					}
					if (json != null) {
						o = FileUtils.ReadFromJsonData(buffer, json);
					}
				}
				return o;
			}
		};
		
		AsyncRequest(incident, callback);
		
		if (StringUtils.isEmpty(cacheName)) {
			return null;
		} else {
			return getCacheDataByName(cacheName, json);
		}
	}

	/**
	 * Delivers the raw body as a JSONObject; a JSONException is printed and the callback then
	 * receives null.
	 */
	public void AsyncGet(final String url,
			Callback<JSONObject> callback) {

		AsyncIncident<JSONObject> incident = new AsyncIncident<JSONObject>() {
			@Override
			public JSONObject incident() {
				JSONObject o = null;
				WebRequest req = new WebRequest(url);
				byte[] buffer = req.SyncGet();
				if (buffer != null) {
					try {
						o = new JSONObject(new String(buffer));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return o;
			}
		};

		AsyncRequest(incident, callback);
	}

	/**
	 * 异步GET操作（先从本地缓存数据中读取，再根据网络数据、并更新缓存方式）
	 * 
	 * @param url
	 */
	public <T> void AsyncGet(String url, String cacheName, Class<T> json,
			final CacheCallback<T> callback) {
		// Cached data, if any, is delivered at once on the calling thread with cacheMode true; the
		// network result follows later with cacheMode false, even when it is null, and the same
		// cacheName is passed on so the fresh body is saved under it.
		T cacheData = getCacheDataByName(cacheName, json);
		if (cacheData != null) {
			callback.result(cacheData, true);
		}
		this.AsyncGet(url, "",cacheName,json, new com.jalnorix.mengju.connector.Callback<T>() {
			@Override
			public void result(T response) {
				callback.result(response, false);
			}
		});
	}

	/**
	 * The network is used only on a cache miss; a hit is delivered with cacheMode true and no
	 * request is made, so the cached data is not refreshed by this call.
	 */
	public <T> void getCacheDataIsNonentityByConnection(String url,String cacheName,Class<T> json, final CacheCallback<T> callback) {
		T cacheData = getCacheDataByName(cacheName, json);
		if (cacheData == null) {
			this.AsyncGet(url, "",cacheName,json, new com.jalnorix.mengju.connector.Callback<T>() {
				@Override
				public void result(T response) {
					callback.result(response, false);
				}
			});
		}else {
			callback.result(cacheData, true);
		}
	}
	
	public <T> void AsyncPost(String url, Class<T> json,
			 Callback<T> callback) {
		// Posts with an empty parameter map and an empty cache name.
		this.AsyncPost(url, "", new HashMap<String, Object>(), json, callback);
	}

	public <T> T AsyncPost(String url, String cacheName, Class<T> json,
			Callback<T> callback) {
		return this.AsyncPost(url, cacheName, new HashMap<String, Object>(),
				json, callback);
	}

	public <T> void AsyncPost(String url, Map<String, Object> params,
			Class<T> json, Callback<T> callback) {
		this.AsyncPost(url, "", params, json, callback);
	}

	/**
	 * Same flow as the caching GET: the body from SyncPost is saved under cacheName when one is
	 * given, then parsed, and the returned value is read from the cache without waiting for the
	 * request.
	 */
	public <T> T AsyncPost(final String url, final String cacheName,
			final Map<String, Object> params, final Class<T> json,
			Callback<T> callback) {
		AsyncIncident<T> incident = new AsyncIncident<T>() {
			@Override
			public T incident() {
				T o = null;
				WebRequest request = new WebRequest();
				byte[] buffer = request.SyncPost(url, params);
				if (buffer != null) {
					if (!StringUtils.isEmpty(cacheName)) {
						FileUtils.saveDataToFile(context,
								cacheName, new String(buffer));
					}
					if (json != null) {
						o = FileUtils.ReadFromJsonData(buffer, json);
					}
				}
				return o;
			}
		};
		AsyncRequest(incident, callback);

		if (StringUtils.isEmpty(cacheName)) {
			return null;
		} else {
			return getCacheDataByName(cacheName, json);
		}
	}

	/**
	 * Sends file under the field name together with params through SyncPost; nothing is cached,
	 * and null is delivered when there is no body or json is null.
	 */
	public <T> void AsyncPost(final String url,
			final Map<String, Object> params, final File file,
			final String name, final Class<T> json, Callback<T> callback) {

		AsyncIncident<T> incident = new AsyncIncident<T>() {
			@Override
			public T incident() {
				T o = null;
				WebRequest request = new WebRequest();
				byte[] buffer = request.SyncPost(url, params, file, name);
				if (buffer != null && json != null) {
					o = FileUtils.ReadFromJsonData(buffer, json);
				}
				return o;
			}
		};

		AsyncRequest(incident, callback);
	}

	public <T> void AsyncPost(final String url, final File file,
			final Class<T> json, Callback<T> callback) {

		AsyncIncident<T> incident = new AsyncIncident<T>() {
			@Override
			public T incident() {
				WebRequest request = new WebRequest();
				byte[] buffer = request.SyncPost(url, file);
				if (buffer == null) {
					return null;
				}
				return FileUtils.ReadFromJsonData(buffer, json);
			}
		};

		AsyncRequest(incident, callback);
	}

	public <T> T getCacheDataByName(String cacheName, Class<T> json) {
		return FileUtils.getCacheData(context, cacheName, json);
	}

	public void deleteCacheDataByName(String cacheName) {
		FileUtils.deleteCacheData(context, cacheName);
	}

	/**
	 * 保存数据缓存
	 * 
	 * @param cacheName
	 *            缓存文件名
	 * @param content
	 *            保存的缓存数据
	 */
	public void saveCacheDataByName(String cacheName, String content) {
		// Writes only while UiUtils.isNetworkConnected reports a connection; otherwise the content
		// is dropped.
		if (UiUtils.isNetworkConnected(context)) {
			FileUtils.saveDataToFile(context, cacheName, content);
		}
	}

	/**
	 * The Handler is created on the calling thread, so it binds to that thread's Looper and
	 * callback.result runs there; that thread therefore needs a Looper, such as the main thread.
	 * The pool thread runs incident() and posts its result, null included, as the message object,
	 * and the work still runs when callback is null.
	 */
	public <T> void AsyncRequest(final AsyncIncident<T> incident,
			final Callback<T> callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (callback != null) {
					// Unchecked cast: this Handler only receives the message sent below, whose obj
					// is the T returned by this call's incident().
					callback.result((T) msg.obj);
				}
			}
		};

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				T obj = incident.incident();
				Message msg = handler.obtainMessage();
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		});
	}

	public <T> void AsyncPut(String url, Class<T> json,
							  Callback<T> callback) {
		// Passes null params to the full overload.
		AsyncPut(url,null,json,callback);
	}

	public <T> void AsyncPut(final String url,
							 final Map<String, Object> params, final Class<T> json,
							 Callback<T> callback) {
		AsyncRequest(new AsyncIncident<T>() {

			@Override
			public T incident() {
				WebRequest webRequest = new WebRequest();
				byte[] by = webRequest.SyncPut(url,params);
				if (by==null) {
					return null;
				}
				return FileUtils.ReadFromJsonData(by,json);
			}
		},callback);

	}
}
