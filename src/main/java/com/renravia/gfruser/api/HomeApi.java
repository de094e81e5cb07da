/*
 * Fetches the rider API home page data for a position and area and delivers the parsed
 * HomeIndexData to an ApiCallbackV2. The request is enqueued on the shared OkHttp client, the body
 * is parsed on OkHttp's worker thread, and the result is handed to AppExecutors.mainThread, where
 * it is dropped if the request was canceled or has no callback.
 */
package com.renravia.gfruser.api;

import com.google.gson.reflect.TypeToken;
import com.renravia.gfruser.bean.HomeIndexData;
import com.renravia.gfruser.manager.HttpClientManager;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.utils.AppExecutors;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class HomeApi {
    /**
     * 首页
     */
    public static void homeIndex(String latitude, String longitude, String areaId, final ApiCallbackV2<HomeIndexData> apiCallback) {
        // HttpUrl.parse returns null for a malformed URL, so RIDER_API plus this path must form a
        // valid http or https URL or newBuilder throws.
        String url = UrlUtils.RIDER_API + "home/index";
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        httpBuilder.addQueryParameter("Auth-Token", UserManager.getInstance().getAuthToken());
        // The arguments are already Strings, so String.valueOf passes them through unchanged,
        // except that a null latitude becomes the text null, giving latitude=null in the query.
        httpBuilder.addQueryParameter("latitude", String.valueOf(latitude));
        httpBuilder.addQueryParameter("longitude", String.valueOf(longitude));
        httpBuilder.addQueryParameter("areaId", areaId);

        // The token is sent twice, as the query parameter added above and as this header.
        Request request = new Request.Builder().url(httpBuilder.build()).addHeader("Auth-Token", UserManager.getInstance().getAuthToken()).build();
        final ApiRequestV2<HomeIndexData> apiRequest = new ApiRequestV2<>(request, apiCallback);
        Call call = HttpClientManager.getInstance().newCall(apiRequest.getRequest());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the whole body; a failure here or in parse leaves
                // onResponse and no callback method runs.
                String responseStr = response.body().string();
                final ApiResponseV2<HomeIndexData> apiResponse = ApiResponseV2.parse(responseStr, new TypeToken<HomeIndexData>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // No code check is made, so 400 and 401 replies reach the callback
                            // like any other.
                            apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }


}
