/*
 * Wraps the store and dine-in endpoints under the rider API base URL as static, asynchronous
 * calls. Each method builds an OkHttp request, pairs it with the caller's callback in an
 * ApiRequestV2 and enqueues it on the shared client from HttpClientManager. Both network errors
 * and parsed responses are posted to the main thread through AppExecutors, and are dropped there
 * if the ApiRequestV2 is canceled or has no callback. Every method except the store search sends
 * the Auth-Token from UserManager. On some response codes, those methods clear the stored user and
 * login and restart LoginActivity instead of calling the callback. The class keeps no state of its
 * own, and because each call is enqueued, results can come back in a different order from the
 * calls.
 */
package com.renravia.gfruser.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renravia.gfruser.UserApplication;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.bean.CartListData;
import com.renravia.gfruser.bean.StoreFetchTimeListData;
import com.renravia.gfruser.bean.StoreGoodsListData;
import com.renravia.gfruser.bean.StoreItem;
import com.renravia.gfruser.bean.StoreOrderDetailData;
import com.renravia.gfruser.bean.StoreOrderListData;
import com.renravia.gfruser.bean.StoreOrderPreviewData;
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

/**
 * Holds only static methods and no fields, so nothing carries over from one call to the next. Each
 * method returns before the network round trip, and results come back solely through the
 * ApiCallbackV2.
 */
public class StoreApi {
    /**
     * Searches stores near a point. Latitude and longitude arrive already as text, so the caller
     * picks their format; for example, "31.31" and "120.31" go into the form unchanged.
     */
    public static void storeList(String keyword, String latitude, String longitude, ApiCallbackV2<List<StoreItem>> apiCallback) {
        //参数：
        //keyword 搜索关键字
        //latitude 纬度，例如：31.31
        //longitude 经度，例如：120.31
        FormBody formBody;
        // All three fields are always added. This differs from goodsList and orderPreview, which
        // leave out the coordinates when either one is null.
        formBody = new FormBody.Builder()
                .add("keyword", keyword)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .build();
        // This is the only request in the class without an Auth-Token header, so it does not
        // depend on a logged-in user. The clientType header is still sent.
        Request request = new Request.Builder()
                .url(UrlUtils.RIDER_API + "address/kitchen_list")
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();
        // Pairing the request with its callback gives the later main-thread code one object to
        // check for cancellation and for the callback.
        ApiRequestV2 apiRequest = new ApiRequestV2<List<StoreItem>>(request, apiCallback);
        // enqueue runs the call on OkHttp's worker threads, so both overrides below run off the
        // main thread and must not touch the UI directly.
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            // OkHttp calls this for transport failures such as no connection or a timeout. A
            // server that answers with an error body still arrives in onResponse.
            @Override
            public void onFailure(Call call, IOException e) {
                // The post to the main thread happens first and the cancel check runs inside it. A
                // request canceled while the runnable waits in the queue is therefore still
                // suppressed.
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it. Doing this before the
                // hop keeps reading and parsing off the main thread. The anonymous TypeToken
                // subclass keeps the full List<StoreItem> type at runtime, which erasure would
                // otherwise lose.
                ApiResponseV2<List<StoreItem>> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<List<StoreItem>>() {
                });
                AppExecutors.getInstance().mainThread(() -> {
                    // There is no code check in this method, so any parsed response, whatever its
                    // code, reaches the callback and never triggers a logout.
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

    /**
     * Fetches the goods for one area as a GET. storeId becomes the areaId query value through
     * String.valueOf, so a null Long is sent as the text "null".
     */
    public static void goodsList(String uid, Long storeId, String keyword, Double latitude, Double longitude, ApiCallbackV2<StoreGoodsListData> apiCallback) {
        //列表
        //参数
        //keyword 关键字
        //latitude 纬度
        //longitude 经度
        Request request;
        // HttpUrl percent-encodes query values, so a keyword with spaces or Chinese characters
        // needs no escaping by the caller.
        HttpUrl.Builder builder = HttpUrl.parse(UrlUtils.RIDER_API + "goods/dineinList").newBuilder()
                .addQueryParameter("uid", uid)
                .addQueryParameter("areaId", String.valueOf(storeId))
                .addQueryParameter("keyword", keyword);
        // Both coordinates must be present for either to be sent. With latitude 31.31 and
        // longitude null, neither is added and the server gets no position.
        if (latitude != null && longitude != null) {
            // Double.toString gives the shortest text that round-trips, so 120.31 is sent as
            // "120.31". A very small value such as 0.0001 would go as "1.0E-4".
            builder.addQueryParameter("latitude", latitude.toString())
                    .addQueryParameter("longitude", longitude.toString());
        }
        // No method is set, so the builder defaults to GET. The token is read from UserManager
        // when the request is built, so a token changed afterwards does not affect this call.
        request = new Request.Builder()
                .url(builder.build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        ApiRequestV2 apiRequest = new ApiRequestV2<StoreGoodsListData>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // parse receives only the body text, so the getCode checked below can only come
                // from that text. The HTTP status on response is never read.
                ApiResponseV2<StoreGoodsListData> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<StoreGoodsListData>() {
                });
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        // Here both 401 and 400 mean a lost session. The callback is then never
                        // called, so the caller gets neither onResponse nor onFailure, and any
                        // loading state it set is left as it is.
                        if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                            // The application context is used because no activity is at hand in
                            // this callback, and it stays valid however long the request took.
                            Context application = UserApplication.getApplication();
                            // The stored user and the login state are both cleared before the
                            // activity starts, so the login screen opens after the reset rather
                            // than alongside it.
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(application);
                        } else
                            apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

    /**
     * Dine-in cart for one area. Only a 401 logs the user out; every other code, a bad request
     * (400) included, reaches the callback.
     */
    public static void cartList(String uid, Long storeId, ApiCallbackV2<CartListData> apiCallback) {
        //列表
        //参数：
        //areaId 区域id
        Request request;
        // The trailing + "" leaves the value unchanged: storeId 12 gives "12", and null gives
        // "null".
        HttpUrl.Builder builder = HttpUrl.parse(UrlUtils.RIDER_API + "cart/listDinein").newBuilder()
                .addQueryParameter("areaId", String.valueOf(storeId) + "")
                .addQueryParameter("uid", uid);
        request = new Request.Builder()
                .url(builder.build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        // Each call creates a fresh ApiRequestV2 and does not keep the OkHttp Call. Canceling the
        // ApiRequestV2 therefore only stops delivery to the callback; the network request itself
        // still runs.
        ApiRequestV2 apiRequest = new ApiRequestV2<CartListData>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiResponseV2<CartListData> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<CartListData>() {
                });
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        if (apiResponse.getCode() == 401) {
                            Context application = UserApplication.getApplication();
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(application);
                        } else
                            apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

    /**
     * Adds goods to the dine-in cart. Every argument is already text and is sent as given with no
     * checks here; for example, amount "2" and sideDishIds "5,7".
     */
    public static void cartAdd(String amount, String gid, String remark, String sideDishIds, String uid, ApiCallbackV2<Boolean> apiCallback) {
        //加入购物车
        //参数：
        //uid 店铺id
        //gid 商品id
        //amount 数量
        //sideDishIds 配菜id 多个用逗号分隔
        //remark 备注
        Request request;
        // The fields go form-encoded in the body of a POST, in the order they are added.
        FormBody formBody = new FormBody.Builder()
                .add("amount", amount)
                .add("gid", gid)
                .add("remark", remark)
                .add("sideDishIds", sideDishIds)
                .add("uid", uid)
                .build();
        // Like the other writes, this sends the clientType header along with the token, which the
        // GET endpoints leave out.
        request = new Request.Builder()
                .url(UrlUtils.RIDER_API + "cart/addDinein")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();
        ApiRequestV2 apiRequest = new ApiRequestV2<Boolean>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The data is parsed as a Boolean, so the callback receives
                // ApiResponseV2<Boolean>. The meaning of true or false comes from the server.
                ApiResponseV2<Boolean> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<Boolean>() {
                });
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        // The cart writes follow cartList's rule: only 401 logs out, and every
                        // other code is handed to the callback.
                        if (apiResponse.getCode() == 401) {
                            Context application = UserApplication.getApplication();
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(application);
                        } else
                            apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

    /**
     * The three fields are sent as given. Any range rule on amount, such as rejecting zero or
     * negative values, is left to the caller or the server.
     */
    public static void changeNum(String amount, String uid, String id, ApiCallbackV2<Boolean> apiCallback) {
        //商品数量
        //参数：
        //amount 数量
        //id
        //uid 店铺id
        Request request;
        FormBody formBody = new FormBody.Builder()
                .add("amount", amount)
                .add("uid", uid)
                .add("id", id)
                .build();
        request = new Request.Builder()
                .url(UrlUtils.RIDER_API + "cart/change_num_dinein")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();
        ApiRequestV2 apiRequest = new ApiRequestV2<Boolean>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiResponseV2<Boolean> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<Boolean>() {
                });
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        if (apiResponse.getCode() == 401) {
                            Context application = UserApplication.getApplication();
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(application);
                        } else
                            apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

    /**
     * Only the store uid is sent, with no item id, so this request cannot name a single cart line.
     */
    public static void cartClear(String uid, ApiCallbackV2<Boolean> apiCallback) {
        //删除购物车商品
        //参数：
        //uid 店铺uid
        Request request;
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .build();
        request = new Request.Builder()
                .url(UrlUtils.RIDER_API + "cart/clearDinein")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();
        ApiRequestV2 apiRequest = new ApiRequestV2<Boolean>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiResponseV2<Boolean> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<Boolean>() {
                });
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        if (apiResponse.getCode() == 401) {
                            Context application = UserApplication.getApplication();
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(application);
                        } else
                            apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

    /**
     * storeId is a primitive long, so unlike goodsList's Long it can never be null here;
     * String.valueOf(42L) gives "42".
     */
    public static void getFetchTimeList(long storeId, ApiCallbackV2<StoreFetchTimeListData> apiCallback) {
        //获取取餐时间
        //参数
        //storeId 店铺id
        Request request;
        // This endpoint names its parameter storeId, whereas goodsList and cartList send their
        // store id as areaId.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(UrlUtils.RIDER_API + "store/time_list").newBuilder()
                .addQueryParameter("storeId", String.valueOf(storeId));

        request = new Request.Builder()
                .url(urlBuilder.build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        ApiRequestV2 apiRequest = new ApiRequestV2<StoreFetchTimeListData>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiResponseV2<StoreFetchTimeListData> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<StoreFetchTimeListData>() {
                });
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        // Unlike the cart methods, a 400 here also logs the user out and skips the
                        // callback.
                        if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                            Context application = UserApplication.getApplication();
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(application);
                        } else
                            apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

    /**
     * Previews a dine-in order. dishType is a primitive int sent as text, so 1 becomes "1", and
     * the coordinates are optional but only as a pair.
     */
    public static void orderPreview(int dishType, String deliveryTime, String activityArea, String activityDuration, String areaId, String couponId,
                                    Double latitude, Double longitude, String uid,
                                    ApiCallbackV2<StoreOrderPreviewData> apiCallback) {
        //订单预览
        //参数
        //couponId 优惠券id
        Request request;
        // The builder is kept unbuilt so the optional coordinates can still be appended before
        // build() is called at the post step.
        FormBody.Builder builder = new FormBody.Builder()
                .add("activityArea", activityArea)
                .add("activityDuration", activityDuration)
                .add("areaId", areaId)
                .add("couponId", couponId)
                .add("dishType", String.valueOf(dishType))
                .add("deliveryTime", deliveryTime)
                .add("uid", uid);
        // This follows the same pair rule as goodsList: a lone latitude or longitude is dropped
        // along with its missing partner.
        if (latitude != null && longitude != null) {
            builder.add("latitude", latitude.toString())
                    .add("longitude", longitude.toString());
        }

        request = new Request.Builder()
                .url(UrlUtils.RIDER_API + "order/previewDinein")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(builder.build())
                .build();
        ApiRequestV2 apiRequest = new ApiRequestV2<StoreOrderPreviewData>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiResponseV2<StoreOrderPreviewData> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<StoreOrderPreviewData>() {
                });
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                            Context application = UserApplication.getApplication();
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(application);
                        } else
                            apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

    /**
     * Creates a dine-in order. fetchType and dishType are ints turned into text, so fetchType 2 is
     * sent as "2". The callback's result type is String.
     */
    public static void orderCreate(String activityArea, String activityDuration, String addressId, String areaId,
                                   String couponId,
                                   String deviceId, String remark, String uid,
                                   int fetchType, String address, String tableNo, int dishType, String deliveryTime,
                                   ApiCallbackV2<String> apiCallback) {
        //订单创建
        //参数
        //addressId 地址id
        //couponId 优惠券id
        // remark 备注
        FormBody formBody;
        // All thirteen fields are always sent, with no optional part as in orderPreview. tableNo
        // goes out under the form name "code", not "tableNo".
        formBody = new FormBody.Builder()
                .add("activityArea", activityArea)
                .add("activityDuration", activityDuration)
                .add("addressId", addressId)
                .add("areaId", areaId)
                .add("couponId", couponId)
                .add("deviceId", deviceId)
                .add("address", address)
                .add("code", tableNo)
                .add("remark", remark)
                .add("uid", uid)
                .add("fetchType", String.valueOf(fetchType))
                .add("dishType", String.valueOf(dishType))
                .add("deliveryTime", deliveryTime)
                .build();
        // This is a POST carrying both the token and the clientType header, like the cart writes.
        Request request = new Request.Builder()
                .url(UrlUtils.RIDER_API + "order/createDinein")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();

        ApiRequestV2 apiRequest = new ApiRequestV2<String>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiResponseV2<String> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<String>() {
                });
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        // A 400 here takes the logout path, so the callback gets no response for
                        // that code at order creation.
                        if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                            Context application = UserApplication.getApplication();
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(application);
                        } else
                            apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

    /**
     * Lists dine-in orders for a store uid as a GET. Because the result is a list, the TypeToken
     * below carries List<StoreOrderListData>.
     */
    public static void orderList(String uid, ApiCallbackV2<List<StoreOrderListData>> apiCallback) {
        //订单列表
        //参数：
        //uid 店铺id
        Request request;
        // The token goes in the Auth-Token header only, so it stays out of the URL that logs and
        // proxies record.
        HttpUrl.Builder builder = HttpUrl.parse(UrlUtils.RIDER_API + "order/listDinein").newBuilder()
                .addQueryParameter("uid", uid);
        request = new Request.Builder()
                .url(builder.build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();

        ApiRequestV2 apiRequest = new ApiRequestV2<List<StoreOrderListData>>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiResponseV2<List<StoreOrderListData>> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<List<StoreOrderListData>>() {
                });
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                            Context application = UserApplication.getApplication();
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(application);
                        } else
                            apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

    /**
     * Fetches a single order by its id as a GET, without the clientType header.
     */
    public static void orderDetail(String id, ApiCallbackV2<StoreOrderDetailData> apiCallback) {
        //详情
        //参数：
        //id 订单id
        Request request;
        // id + "" turns a null id into the text "null" and otherwise leaves the string unchanged.
        HttpUrl.Builder builder = HttpUrl.parse(UrlUtils.RIDER_API + "order/detailDinein").newBuilder()
                .addQueryParameter("id", id + "");
        request = new Request.Builder()
                .url(builder.build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();

        ApiRequestV2 apiRequest = new ApiRequestV2<StoreOrderDetailData>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiResponseV2<StoreOrderDetailData> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<StoreOrderDetailData>() {
                });
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        // This uses the same 401/400 logout as the other order calls, so the
                        // callback only ever sees codes other than these two.
                        if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                            Context application = UserApplication.getApplication();
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(application);
                        } else
                            apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

}
