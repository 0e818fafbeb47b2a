/*
 * Builds the app's two Retrofit services. Two adapters share one OkHttp client with a 41-second
 * read timeout, one Gson instance and one header interceptor. MeoHttp is bound to MainFactory.HOST
 * and MeoHttp2 to MainFactory2.HOST.
 */
package com.jalnorix.mengju.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.jalnorix.mengju.util.AppConstants;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Retrofit
 */
public class MainRetrofit {

    final MeoHttp mService;
    final MeoHttp2 mService2;

    /**
     * Writes null fields as JSON null, and reads dates in this pattern, with the trailing Z
     * matched as a literal character.
     */
    final Gson gson =
        new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").serializeNulls().create();

    /**
     * Runs for each request on both adapters and reads the current AppConstants values each time,
     * so a key or session changed later takes effect on the next call.
     */
    RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override public void intercept(RequestFacade request) {
            request.addHeader("User-Agent", AppConstants.USER_AGENT);
            request.addHeader("Moeju", "ak=" + AppConstants.AccessKey + "&dk="
                + AppConstants.DeviceKey + "&v=" + AppConstants.VERSION_NAME + "&channel="
                + AppConstants.CHANNEL);
            request.addHeader("X-Requested-With", "XMLHttpRequest");
            request.addHeader("Cookie", AppConstants.PHPSESSID);
        }
    };

    /**
     * Package-private, so instances are created only from this package, as MainFactory2 does.
     */
    MainRetrofit() {

        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(41, TimeUnit.SECONDS);
        //Create an ApiAdapter & get a instance of your service interface
        RestAdapter restAdapter = new RestAdapter.Builder().setClient(new OkClient(client))
            .setEndpoint(MainFactory.HOST)
            .setConverter(new GsonConverter(gson))
            .setLogLevel(RestAdapter.LogLevel.NONE)
            .setRequestInterceptor(requestInterceptor)//自定义header
            .build();

        mService = restAdapter.create(MeoHttp.class);

        RestAdapter restAdapter2 = new RestAdapter.Builder().setClient(new OkClient(client))
            .setEndpoint(MainFactory2.HOST)
            .setConverter(new GsonConverter(gson))
            .setLogLevel(RestAdapter.LogLevel.NONE)
            .setRequestInterceptor(requestInterceptor)//自定义header
            .build();

        mService2 = restAdapter2.create(MeoHttp2.class);
    }

    public MeoHttp getService() {
        return mService;
    }

    public MeoHttp2 getOldService() {
        return mService2;
    }
}
