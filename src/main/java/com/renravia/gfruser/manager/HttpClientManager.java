/*
 * Lazily builds one shared OkHttpClient with a 15-second connect timeout and 30-second read and
 * write timeouts, then returns that same client to every caller.
 */
package com.renravia.gfruser.manager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全局唯一的 OkHttpClient，所有接口共用同一个连接池和线程池。
 */
public class HttpClientManager {

    private static OkHttpClient sClient;

    private HttpClientManager() {
    }

    /**
     * Synchronized so that two threads calling for the first time cannot each build a client.
     */
    public static synchronized OkHttpClient getInstance() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }
}
