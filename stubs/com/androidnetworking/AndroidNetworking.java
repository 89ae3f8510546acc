// Stand-in for Fast Android Networking (com.androidnetworking): requests on OkHttp, answers on the main thread.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        ANRequest.client = okHttpClient;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /** Cancels every running request with this tag; each gets onError with "requestCancelledError". */
    public static void cancel(Object tag) {
        ANRequest.cancelByTag(tag);
    }

    public static void forceCancel(Object tag) {
        ANRequest.cancelByTag(tag);
    }
}
