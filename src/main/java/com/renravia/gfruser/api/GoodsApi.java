/*
 * Sends the goods-related GET requests of the rider API through the shared OkHttp client and
 * delivers each parsed reply to an ApiCallbackV2. Every method builds a URL under
 * UrlUtils.RIDER_API, pairs the request with its callback in an ApiRequestV2, and enqueues it.
 * OkHttp runs the network work and the body parsing on its own worker thread, and the result is
 * then handed to AppExecutors.mainThread. On that thread delivery is skipped when the request was
 * canceled or has no callback. goodsDetail, goodsList and getDrinkGoodsList also treat a parsed
 * code of 400 or 401 as a lost session and open the login screen instead of calling back.
 */
package com.renravia.gfruser.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renravia.gfruser.UserApplication;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.bean.AreaIndexData;
import com.renravia.gfruser.bean.ClassListData;
import com.renravia.gfruser.bean.DrinkGoodsListData;
import com.renravia.gfruser.bean.GoodsDetailData;
import com.renravia.gfruser.bean.GoodsListData;
import com.renravia.gfruser.manager.HttpClientManager;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.utils.AppExecutors;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds only static methods and no fields; the auth token is read from UserManager at call time,
 * so each request carries whatever token is current when the method is invoked.
 */
public class GoodsApi {

    /**
     * 快速预定
     */
    public static void areaIndex(final ApiCallbackV2<AreaIndexData> apiCallback) {
        String url = UrlUtils.RIDER_API + "goods/area_index";
        // HttpUrl.parse returns null for a string that is not a well-formed http or https URL, so
        // RIDER_API plus the path must form one or newBuilder throws a NullPointerException.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        // In this method the token travels only as a query parameter, with no Auth-Token header;
        // addQueryParameter percent-encodes the value.
        httpBuilder.addQueryParameter("Auth-Token", UserManager.getInstance().getAuthToken());
        httpBuilder.addQueryParameter("system", "Android");
        httpBuilder.addQueryParameter("eachEnd", "rider");
        Request request = new Request.Builder().url(httpBuilder.build()).build();
        // ApiRequestV2 keeps the callback with the request so the main-thread step can check
        // isCanceled before delivering; the Call is only a local here, so canceling suppresses
        // delivery rather than stopping the network call.
        final ApiRequestV2<AreaIndexData> apiRequest = new ApiRequestV2<>(request, apiCallback);
        Call call = HttpClientManager.getInstance().newCall(apiRequest.getRequest());
        // enqueue returns at once; OkHttp later calls exactly one of onFailure or onResponse on a
        // dispatcher thread, not on the caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both checks run at delivery time on the main thread, so a request
                        // canceled after it was sent still gets no callback, and a null callback
                        // is allowed and simply ignored.
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it, so the body can be read
                // only once; if this or parse throws, the exception leaves onResponse and no
                // callback method runs.
                String responseStr = response.body().string();
                // The anonymous TypeToken subclass keeps the full generic type for Gson, which a
                // Class literal cannot carry; parsing happens here, off the main thread.
                final ApiResponseV2<AreaIndexData> apiResponse = ApiResponseV2.parse(responseStr, new TypeToken<AreaIndexData>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // Every parsed code, 400 and 401 included, goes straight to the
                            // callback in this method.
                            apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }


    /**
     * 商品分类列表
     */
    public static void classList(final ApiCallbackV2<ClassListData> apiCallback) {
        String url = UrlUtils.RIDER_API + "class/list";
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        httpBuilder.addQueryParameter("system", "Android");
        httpBuilder.addQueryParameter("eachEnd", "rider");
        // Here the token goes only in the Auth-Token header, while system and eachEnd go in the
        // query string.
        Request request = new Request.Builder().url(httpBuilder.build()).addHeader("Auth-Token", UserManager.getInstance().getAuthToken()).build();

        final ApiRequestV2<ClassListData> apiRequest = new ApiRequestV2<>(request, apiCallback);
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
                String responseStr = response.body().string();
                final ApiResponseV2<ClassListData> apiResponse = ApiResponseV2.parse(responseStr, new TypeToken<ClassListData>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }

    /**
     * 商品详情
     */
    public static void goodsDetail(int gid, final ApiCallbackV2<GoodsDetailData> apiCallback) {
        String url = UrlUtils.RIDER_API + "goods/detail";
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        // The token is sent twice in this request, once in the query and once in the header added
        // below.
        httpBuilder.addQueryParameter("Auth-Token", UserManager.getInstance().getAuthToken());
        // Concatenating with an empty string gives the decimal text of gid, so 42 becomes gid=42;
        // zero and negative values are sent unchanged.
        httpBuilder.addQueryParameter("gid", "" + gid);
        Request request = new Request.Builder().url(httpBuilder.build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken()).build();

        final ApiRequestV2<GoodsDetailData> apiRequest = new ApiRequestV2<>(request, apiCallback);
        Call call = HttpClientManager.getInstance().newCall(apiRequest.getRequest());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                final ApiResponseV2<GoodsDetailData> apiResponse = ApiResponseV2.parse(responseStr, new TypeToken<GoodsDetailData>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // The code checked is the one ApiResponseV2 parsed from the body, not
                            // the HTTP status. On 400 or 401 the stored user and login state are
                            // cleared and the login screen is started, and the callback is not
                            // called at all, so callers must not wait on it for that case.
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                // The application context is used because this static method has
                                // no Activity to start from.
                                Context context = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(context);
                            } else apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }

    /**
     * 商品列表
     */
    public static void goodsList(String uid, String areaId, String deliveryTime, int dishType, String keyword,
                                 final ApiCallbackV2<GoodsListData> apiCallback) {
        String url = UrlUtils.RIDER_API + "goods/list";
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        // Values are added as given and percent-encoded; OkHttp adds a null value as a bare
        // parameter name with no equals sign.
        httpBuilder.addQueryParameter("uid", uid);
        httpBuilder.addQueryParameter("areaId", areaId);
        httpBuilder.addQueryParameter("system", "Android");
        httpBuilder.addQueryParameter("keyword", keyword);
        httpBuilder.addQueryParameter("eachEnd", "rider");
        httpBuilder.addQueryParameter("deliveryTime", deliveryTime);
        // dishType is sent as its decimal text, so 3 becomes dishType=3.
        httpBuilder.addQueryParameter("dishType", String.valueOf(dishType));
        // All filters travel in the query string; the token goes only in the header.
        Request request = new Request.Builder().url(httpBuilder.build()).addHeader("Auth-Token", UserManager.getInstance().getAuthToken()).build();

        final ApiRequestV2<GoodsListData> apiRequest = new ApiRequestV2<>(request, apiCallback);
        Call call = HttpClientManager.getInstance().newCall(apiRequest.getRequest());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Same main-thread hand-off as the other methods, written as a lambda.
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) apiRequest.getApiCallback().onFailure(e);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                final ApiResponseV2<GoodsListData> apiResponse = ApiResponseV2.parse(responseStr, new TypeToken<GoodsListData>() {
                });
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        // Same session rule as goodsDetail: a parsed code of 400 or 401 resets
                        // login and never reaches the callback.
                        if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                            Context context = UserApplication.getApplication();
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(context);
                        } else apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

    /**
     * 冰水商品列表
     */
    public static void getDrinkGoodsList(final ApiCallbackV2<List<DrinkGoodsListData>> apiCallback) {
        String url = UrlUtils.RIDER_API + "goods/get_drink_goods_list";
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        // As in goodsDetail, the token is sent both as a query parameter and as a header, and no
        // system or eachEnd parameters are added.
        httpBuilder.addQueryParameter("Auth-Token", UserManager.getInstance().getAuthToken());
        Request request = new Request.Builder().url(httpBuilder.build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken()).build();

        final ApiRequestV2<List<DrinkGoodsListData>> apiRequest = new ApiRequestV2<>(request, apiCallback);
        Call call = HttpClientManager.getInstance().newCall(apiRequest.getRequest());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                // The TypeToken names List<DrinkGoodsListData>, so the reply is parsed with that
                // list type rather than a single object.
                final ApiResponseV2<List<DrinkGoodsListData>> apiResponse = ApiResponseV2.parse(responseStr, new TypeToken<List<DrinkGoodsListData>>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // A parsed 400 or 401 clears the session and opens login; any other
                            // code, including other errors, is handed to the callback.
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                Context context = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(context);
                            } else apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }
}
