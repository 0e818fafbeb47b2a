/*
 * Provides the shared networking base for the connectors: URL builders that fill positional
 * placeholders and append device and channel query parameters, GET and POST helpers that run on a
 * shared thread pool, and a file cache keyed by name. Each request is wrapped in an AsyncIncident,
 * run by AsyncRequest on a pool thread, and its result is posted through a Handler to the thread
 * that started it, where the ConnectionCallback fires. When a cache name is given, a successful
 * raw reply is saved under it, and the cache-later overloads read that file first. The context
 * field is what the cache helpers hand to FileUtils; the no-argument constructor leaves it null
 * until setContext.
 */
package com.jalnorix.mengju.connector;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalnorix.mengju.connector.callback.AsyncIncident;
import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.FileUtils;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.util.WebRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Super_BaseConnector {

	protected Context context;

	protected final String tag = "网络访问";

	/**
	 * A single static pool is shared by every connector instance, so at most five requests run at
	 * once and the rest wait in its queue.
	 */
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(5);

	public Super_BaseConnector() {
		super();
	}

	public Super_BaseConnector(Context context) {
		super();
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	// 返回的是潮能的接口
	public String formatApiUrlByChaoNeng(String apiURL, Object... param) {

		// Placeholders are filled left to right, one per argument; the null check covers an
		// explicit null varargs array.
		for (int i = 0; param != null && i < param.length; i++) {
			apiURL = setApiParam(apiURL, "" + param[i]);
		}

		// The shared parameters are joined with "&" if the template already holds a "?", otherwise
		// with "?"; a template ending in "?" therefore gets "?&".
		if (apiURL.indexOf("?") == -1)
			apiURL = apiURL + "?";
		else
			apiURL = apiURL + "&";

		String endString = "dk=" + AppConstants.DeviceKey + "&ak="
				+ AppConstants.AccessKey + AppConstants.VersionNumber
				+ "&os=a&channel=" + AppConstants.CHANNEL;

		apiURL = apiURL + endString;

		if (apiURL.indexOf("http://") == -1)
			apiURL = AppConstants.ACCESS_LINK + apiURL;
		return apiURL;
	}

	// 返回的是猛聚的接口
	public String formatApiUrlByMengju(String apiURL, Object... param) {
		// Same steps as formatApiUrlByChaoNeng; only the prepended base address differs.
		for (int i = 0; param != null && i < param.length; i++) {
			apiURL = setApiParam(apiURL, "" + param[i]);
		}

		if (apiURL.indexOf("?") == -1)
			apiURL = apiURL + "?";
		else
			apiURL = apiURL + "&";

		String endString = "dk=" + AppConstants.DeviceKey + "&ak="
				+ AppConstants.AccessKey + AppConstants.VersionNumber
				+ "&os=a&channel=" + AppConstants.CHANNEL;

		apiURL = apiURL + endString;

		if (apiURL.indexOf("http://") == -1)
			apiURL = AppConstants.MENGJU_API_PUBLISH + apiURL;
		return apiURL;
	}

	// 要先替换%d
	protected String setApiParam(String api, String param) {
		// Every "%d" is first turned into "%s" so both kinds count as one placeholder, then the
		// first one is cut out and param put in its place; e.g. "a?x=%d&y=%s" with "5" gives
		// "a?x=5&y=%s", and a second call with "9" gives "a?x=5&y=9".
		int firstIndex = 0;
		String s = api.replace("%d", "%s");
		if (s.indexOf("%s") != -1)
			firstIndex = s.indexOf("%s");
		else
			new Exception("字符串格式转换错误");

		String start = s.substring(0, firstIndex);
		String end = s.substring(firstIndex + 2, s.length());
		return start + param + end;
	}

	public <T> void AsyncGet(final String url, final Class<T> json,
			final ConnectionCallback<T> callback) {
		// An empty cache name means the reply is neither saved nor read back, and the return value
		// is dropped.
		AsyncGet(url, "", json, callback);
	}

	public <T> T AsyncGet(final String url, String cacheName,
			final Class<T> json, final ConnectionCallback<T> callback) {
		// Same as the five-argument form with an empty user agent.
		return AsyncGet(url, "", cacheName, json, callback);
	}

	public <T> T AsyncGet(final String url, final String userAgent,
			final String cacheName, final Class<T> json,
			final ConnectionCallback<T> callback) {
		// Runs on a pool thread: it downloads the body, saves it as text under cacheName when one
		// is given, then parses it into json's class; a failed download or a null class yields
		// null.
		AsyncIncident<T> incident = new AsyncIncident<T>() {
			@Override
			public T incident() {
				T obj = null;

				WebRequest req = new WebRequest(url, userAgent);
				byte[] buffer = req.SyncGet();

				if (buffer != null) {
					if (!StringUtils.isEmpty(cacheName)) {
						FileUtils.saveDataToFile(context, cacheName, new String(
								buffer));
					}

					if (json != null) {
						obj = FileUtils.ReadFromJsonData(buffer, json);
					}
				}
				return obj;

			}
		};

		AsyncRequest(incident, callback);

		// The cache is read on the calling thread right after the task is queued, so the value
		// returned may be the earlier file or, if the request has already finished, the new one;
		// the fresh reply itself arrives only through the callback.
		return StringUtils.isEmpty(cacheName) ? null : getCacheDataByName(
				cacheName, json);
	}

	public void AsyncGet(final String url,
			final ConnectionCallback<JSONObject> callback) {
		AsyncIncident<JSONObject> incident = new AsyncIncident<JSONObject>() {
			@Override
			public JSONObject incident() {
				JSONObject obj = null;
				WebRequest req = new WebRequest(url);
				byte[] buffer = req.SyncGet();
				if (buffer != null) {
					try {
						// A body that is not valid JSON is logged and delivered as null, as is a
						// failed download.
						obj = new JSONObject(new String(buffer));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return obj;
			}
		};

		AsyncRequest(incident, callback);
	}

	public <T> void AsyncGet(final String url, String cacheName,
			final Class<T> json, final GetCacheDataLaterConnectionCallback<T> callback) {

		// A stored copy, if any, is delivered synchronously before the request starts and flagged
		// true; the network result follows later flagged false and may be null, so the callback
		// can run twice.
		T cache_rs = getCacheDataByName(cacheName, json);
		if(cache_rs!=null){
			callback.result(cache_rs,true);
		}
			
		// Passing cacheName on means a successful reply overwrites the file just read.
		AsyncGet(url, "", cacheName, json, new ConnectionCallback<T>() {

			@Override
			public void result(T response) {
				callback.result(response,false);
			}
		});

	}

	public <T> void getCacheDataIsNonentityByConnection(final String url,
			String cacheName, final Class<T> json,final GetCacheDataLaterConnectionCallback<T> callback) {

		
		T cache_rs = getCacheDataByName(cacheName, json);
		// Unlike the cache-later AsyncGet, this goes to the network only when no stored copy
		// exists; otherwise the callback fires once with the cache and no request is made.
		if(cache_rs==null)
			AsyncGet(url, "", cacheName, json, new ConnectionCallback<T>() {

				@Override
				public void result(T response) {
					callback.result(response,false);
				}
			});
		else 
			callback.result(cache_rs,true);


	}

	public <T> void AsyncPost(final String url, final Class<T> json,
			final ConnectionCallback<T> callback) {
		// Posts an empty parameter map and caches nothing.
		AsyncPost(url, "", new HashMap<String, Object>(), json, callback);
	}

	public <T> T AsyncPost(final String url, final String cacheName,
			final Class<T> json, final ConnectionCallback<T> callback) {
		return AsyncPost(url, cacheName, new HashMap<String, Object>(), json,
				callback);
	}

	public <T> void AsyncPost(final String url,
			final Map<String, Object> params, final Class<T> json,
			final ConnectionCallback<T> callback) {
		AsyncPost(url, "", params, json, callback);
	}

	public <T> T AsyncPost(final String url, final String cacheName,
			final Map<String, Object> params, final Class<T> json,
			final ConnectionCallback<T> callback) {
		// Mirrors the GET task but sends params through SyncPost; the cache read returned at the
		// end has the same timing as in the GET form.
		AsyncIncident<T> incident = new AsyncIncident<T>() {
			@Override
			public T incident() {
				T obj = null;
				WebRequest req = new WebRequest();
				byte[] buffer = req.SyncPost(url, params);
				if (buffer != null) {
					if (!StringUtils.isEmpty(cacheName)) {
						FileUtils.saveDataToFile(context, cacheName,
								new String(buffer));
					}
					if (json != null) {
						obj = FileUtils.ReadFromJsonData(buffer, json);
					}						
				}
				return obj;
			}
		};
		AsyncRequest(incident, callback);

		return StringUtils.isEmpty(cacheName) ? null : getCacheDataByName(
				cacheName, json);
	}

	public <T> void AsyncPost(final String url,
			final Map<String, Object> params, final File file,
			final String name, final Class<T> json,
			final ConnectionCallback<T> callback) {
		AsyncIncident<T> incident = new AsyncIncident<T>() {
			@Override
			public T incident() {
				T obj = null;
				WebRequest req = new WebRequest();
				byte[] buffer = req.SyncPost(url, params, file, name);
				// Uploads never touch the cache; the reply is parsed only when both a body and a
				// class are present.
				if (buffer != null && json != null) {
					obj = FileUtils.ReadFromJsonData(buffer, json);
				}
				return obj;
			}
		};
		AsyncRequest(incident, callback);

	}

	public <T> void AsyncPost(final String url, final File file,
			final Class<T> json, final ConnectionCallback<T> callback) {
		AsyncRequest(new AsyncIncident<T>() {
			@Override
			public T incident() {
				WebRequest req = new WebRequest();
				byte[] buffer = req.SyncPost(url, file);
				return buffer == null ? null : FileUtils.ReadFromJsonData(
						buffer, json);
			}
		}, callback);
	}

	public <T> T getCacheDataByName(String cacheName, Class<T> clazz) {

		T obj = FileUtils.getCacheData(context, cacheName, clazz);

		return obj;
	}

	public void deleteCacheDataByName(String cacheName) {
		FileUtils.deleteCacheData(context, cacheName);
	}

	public void saveCacheDataByName(String cacheName, String content) {

		// Writes only while the device reports a network connection; offline calls leave the file
		// as it was.
		boolean isNetworkConnected = UiUtils.isNetworkConnected(context);

		if (isNetworkConnected)
			FileUtils.saveDataToFile(context, cacheName, content);
	}

	public <T> void AsyncRequest(final AsyncIncident<T> incident,
			final ConnectionCallback<T> callback) {
		// new Handler() binds to the Looper of the calling thread, so AsyncRequest must be called
		// from a thread that has one, normally the main thread, and callbacks run there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (callback != null) {
					// The result comes back as msg.obj and is cast to T; with a null callback the
					// request still runs but its result is dropped.
					callback.result((T) msg.obj);
				}
			}

		};
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				T result = incident.incident();
				Message msg = handler.obtainMessage();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
	}
}
