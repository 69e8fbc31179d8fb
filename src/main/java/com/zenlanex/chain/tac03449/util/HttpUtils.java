/*
 * Static wrappers around one shared AsyncHttpClient. Every get, post and put from any caller goes
 * through that same client, so setTimeout changes the timeout for all later requests. The url
 * argument is passed on unchanged in all the request methods.
 */
package com.zenlanex.chain.tac03449.util;

import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtils {
    private static final String BASE_URL = "http://api-host.example/";

    /**
     * Single client instance shared by all callers for the life of the process.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }

    public static void getByUrl(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

    public static void postByUrl(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }


    public static void put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler){
        client.put(url,params,responseHandler);
    }
    /**
     * KitKat以上かどうか
     */
    public static boolean upperKitkat() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // True on API level 19 (KitKat) and above; same check as SystemUtils.upperKitkat.
        return (sdkVersion >= Build.VERSION_CODES.KITKAT) ;
    }

    public static void setTimeout(int connectTimeout){
            // Applies to the shared client, so it affects every request sent afterwards.
            client.setTimeout(connectTimeout);
    }

}
