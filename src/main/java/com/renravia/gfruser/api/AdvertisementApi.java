/*
 * Fetches advertising resources, claims ad rewards and reads ad free flags from the server. Each
 * call follows the pattern used by the address calls: build the request, wrap it in ApiRequestV2,
 * enqueue it, parse on the network thread, then post delivery through AppExecutors.mainThread
 * behind the cancel and null-callback check. The class also holds static fields shared across the
 * app, and none of its methods assigns them. None of these calls checks for a 400 or 401 code, and
 * none sets a clientType header.
 */
package com.renravia.gfruser.api;

import com.google.gson.reflect.TypeToken;
import com.renravia.gfruser.bean.AdvertisementBean;
import com.renravia.gfruser.manager.HttpClientManager;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.utils.AppExecutors;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class AdvertisementApi {
    /**
     * Starts null, so any reader must handle null until other code assigns a list.
     */
    public static List<AdvertisementBean> advertisementList;

    /**
     * Starts true; SubmitOrderActivity and VideoActivity change it.
     */
    public static boolean canGetPrize=true;
    /**
     * A single static bean, null until it is assigned outside this class.
     */
    public static AdvertisementBean advertisementBean;

    /**
     * 获取广告资源
     */
    public static void getAdvertisement(String areaId, final ApiCallbackV2<List<AdvertisementBean>> apiCallback) {
        // A GET with areaId as a query parameter and the token only as a header, unlike the
        // address list calls, which also send it as a query parameter.
        Request request = new Request.Builder().url(HttpUrl.parse(UrlUtils.RIDER_API + "advert/getAdvertResource").newBuilder()
                .addQueryParameter("areaId", areaId).build()).addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        final ApiRequestV2<List<AdvertisementBean>> apiRequest = new ApiRequestV2<>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ApiResponseV2<List<AdvertisementBean>> apiResponse = ApiResponseV2.parse(response.body().string(), new
                        TypeToken<List<AdvertisementBean>>() {
                        });
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        // Every code, including 400 or 401, reaches onResponse; no session reset
                        // happens here.
                        apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

    /**
     * 获取广告奖励
     */
    public static void getAdvertisementReward(int id, final ApiCallbackV2<Boolean> apiCallback) {
        // String.valueOf turns the int id into its decimal text, so 42 becomes the form value 42.
        FormBody body = new FormBody.Builder().add("id", String.valueOf(id)).build();
        Request request = new Request.Builder().url(UrlUtils.RIDER_API + "advert/getAdvertReward").addHeader("Auth-Token",UserManager.getInstance().getAuthToken())
                .post(body).build();
        final ApiRequestV2<Boolean> apiRequest = new ApiRequestV2<>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The data is parsed as a single Boolean through the TypeToken, and the whole
                // response goes to onResponse whatever its code.
                final ApiResponseV2<Boolean> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<Boolean>() {
                });
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

    /**
     * 获取广告免费标识
     */
    public static void getAdvertisementFreeFlag(String areaId, final ApiCallbackV2<List<AdvertisementBean>> apiCallback) {
        // Same request shape as getAdvertisement, aimed at the free-flag endpoint, and it parses
        // into the same List<AdvertisementBean> type.
        Request request = new Request.Builder().url(HttpUrl.parse(UrlUtils.RIDER_API + "advert/getAdvertFreeFlag").newBuilder()
                .addQueryParameter("areaId", areaId).build()).addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        final ApiRequestV2<List<AdvertisementBean>> apiRequest = new ApiRequestV2<>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ApiResponseV2<List<AdvertisementBean>> apiResponse = ApiResponseV2.parse(response.body().string(), new
                        TypeToken<List<AdvertisementBean>>() {
                        });
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        // 仅在成功时回调
                        if (apiResponse.getCode() == 200) {
                            // Any code other than 200 is dropped, and the caller then hears
                            // nothing, neither onResponse nor onFailure. A screen waiting on this
                            // call therefore cannot tell a refused reply from one still in flight.
                            apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }

}
