/*
 * Keeps one shared holder of the API base URL and an optional OkHttpClient, and turns them into an
 * AdSyncApiService through Retrofit. Callers set the server URL and either supply a client with
 * setClient or let setHeader build one that puts fixed headers on every request. getApiService
 * reads whatever values are current at the time of the call. A new Retrofit is built on each
 * getApiService call, so later setting changes only affect services obtained afterwards.
 */
package com.brabelor.http;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import com.brabelor.http.api.AdSyncApiService;
import com.brabelor.lib.LogUtil;

import java.io.IOException;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManager {

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static HttpManager sHttpManager;
    private OkHttpClient mClient;
    private String mBaseUrl;

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        if (sHttpManager == null) {
            sHttpManager = new HttpManager();
        }

        return sHttpManager;
    }

    /**
     * Falls back to CSyncApi.API_HOST when no URL was set and stores that default, so getServerUrl
     * returns it afterwards. With no client set, Retrofit uses its own default OkHttpClient and no
     * custom headers are sent. Retrofit rejects a base URL whose path does not end in a slash.
     */
    public AdSyncApiService getApiService() {

        Retrofit retrofit = null;

        if (mBaseUrl == null) mBaseUrl = CSyncApi.API_HOST;
        if (mClient == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(mBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(mBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(mClient)
                    .build();
        }


        return retrofit.create(AdSyncApiService.class);
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public String getServerUrl() {
        return mBaseUrl;
    }

    public void setClient(OkHttpClient client) {
        mClient = client;
    }

    /**
     * Builds a client only when none exists yet. After setClient or an earlier setHeader the call
     * changes nothing, so the first header map wins.
     */
    public void setHeader(final Map<String, String> map) {

        if (mClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            // In debug builds a BODY-level logger is added after the header interceptor, so the
            // logged request already shows the replaced headers.
            if (LogUtil.isDebug()) {
                mClient = builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Request.Builder.headers replaces the whole header set, so any header the
                        // request already carried is dropped in favor of the map. The map is read
                        // again on each request, so later edits to it are sent too. Method and
                        // body are kept as they were.
                        Request original = chain.request();

                        // Request customization: add request headers
                        Request.Builder requestBuilder = original.newBuilder()
                                .headers(Headers.of(map))
                                .method(original.method(), original.body());

                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                })
                        .addInterceptor(logging)
                        .build();
            } else {
                mClient = builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        // Request customization: add request headers
                        Request.Builder requestBuilder = original.newBuilder()
                                .headers(Headers.of(map))
                                .method(original.method(), original.body());

                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                })
                        .build();
            }
        }
    }

    public void setServerUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void setServerUrl(boolean debug) {
        mBaseUrl = (debug) ? CSyncApi.API_HOST_DEV : CSyncApi.API_HOST;
    }
}
