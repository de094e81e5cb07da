/*
 * Pairs a request with its callback and a cancel flag, and adds sourceType and revision query
 * parameters to the URL on construction.
 */
package com.renravia.gfruser.api;

import com.renravia.gfruser.BuildConfig;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class ApiRequestV2<T> {

    private Request request;

    private ApiCallbackV2<T> apiCallback;

    private boolean isCanceled;

    public ApiRequestV2(Request request, ApiCallbackV2<T> apiCallback) {
        HttpUrl.Builder urlBuilder = request.url().newBuilder();
        urlBuilder.addQueryParameter("sourceType", "ANDROID");
        urlBuilder.addQueryParameter("revision", String.valueOf(BuildConfig.VERSION_CODE));
        // The rebuilt request replaces the given one, so only getRequest() returns the URL with
        // these parameters. For example, a VERSION_CODE of 12 adds revision=12.
        this.request = request.newBuilder().url(urlBuilder.build()).build();
        this.apiCallback = apiCallback;
    }

    public void cancel() {
        this.isCanceled = true;
    }

    public Request getRequest() {
        return request;
    }

    public ApiCallbackV2<T> getApiCallback() {
        return apiCallback;
    }

    public boolean isCanceled() {
        return this.isCanceled;
    }
}
