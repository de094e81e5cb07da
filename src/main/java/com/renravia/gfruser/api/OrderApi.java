package com.renravia.gfruser.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renravia.gfruser.UserApplication;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.bean.CreateSignData;
import com.renravia.gfruser.bean.DishDiscountData;
import com.renravia.gfruser.bean.GetDeliveryTimeListBean;
import com.renravia.gfruser.bean.OrderCancelData;
import com.renravia.gfruser.bean.OrderDetailData;
import com.renravia.gfruser.bean.OrderDoneBean;
import com.renravia.gfruser.bean.OrderListData;
import com.renravia.gfruser.bean.OrderPreviewData;
import com.renravia.gfruser.bean.TakeMealBean;
import com.renravia.gfruser.manager.HttpClientManager;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.utils.AppExecutors;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import static com.renravia.gfruser.utils.UrlUtils.I_PATH;
import static com.renravia.gfruser.utils.UrlUtils.RIDER_API;
import static com.renravia.gfruser.utils.UrlUtils.wxAppid;

/**
 * Holder for static request methods only; nothing is kept between calls, so each call builds a
 * fresh Request, callback wrapper and OkHttp Callback.
 */
public class OrderApi {

    /**
     * Asks the server to cancel order oid by form POST. Unlike most methods here, every parsed
     * code, 400 and 401 included, goes straight to the caller's onResponse, so the caller must
     * check the code itself and no logout happens from this call.
     */
    public static void orderCancel(String oid, final ApiCallbackV2<OrderCancelData> apiCallback) {
        // FormBody.Builder.add rejects a null value, so a null oid fails here on the calling
        // thread, before anything is queued or sent.
        FormBody formBody = new FormBody.Builder()
                .add("oid", oid)
                .build();
        // Calling post(formBody) makes this a POST. The token is read from UserManager now, at
        // build time, so a token stored later does not change this request.
        Request request = new Request.Builder()
                .url(RIDER_API + "order/cancel")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();
        // The wrapper keeps the request and the callback together, so the cancel flag and the
        // callback can be checked when the reply arrives, long after this method has returned.
        final ApiRequestV2<OrderCancelData> apiRequest = new ApiRequestV2<>(request, apiCallback);

        // enqueue returns at once; the Callback below runs later on an OkHttp worker thread, never
        // on the thread that called orderCancel.
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The IOException is captured as final and handed to AppExecutors.mainThread
                // rather than passed to the caller directly from the worker thread.
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both checks happen at delivery time: a request canceled after the
                        // network work finished, or built with a null callback, is dropped
                        // silently, with neither onFailure nor onResponse called.
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and consumes it, so it can be read
                // only once. The anonymous TypeToken subclass keeps the generic type for Gson,
                // which erasure would otherwise lose. parse receives only the body text, so any
                // code the caller reads comes from that text, not from the HTTP status of
                // response.
                final ApiResponseV2<OrderCancelData> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<OrderCancelData>() {
                });
                // Parsing stays on the worker thread; only the finished ApiResponseV2 is carried
                // into the Runnable, which is why it is declared final.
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
     * Places an order by form POST with address, area, coupon, device, remark, user, dish type and
     * delivery time. The reply data is parsed as a plain String and handed to the caller unless
     * the session-ending check below fires.
     */
    public static void orderCreate(String activityArea, String activityDuration, String addressId, String areaId, String couponId, String deviceId, String remark, String uid, int dishType, String deliveryTime, final ApiCallbackV2<String> apiCallback) {
        // Every String argument must be non-null, since FormBody.Builder.add rejects null;
        // dishType is turned into its decimal text, so 2 is sent as "2".
        FormBody formBody = new FormBody.Builder()
                .add("activityArea", activityArea)
                .add("activityDuration", activityDuration)
                .add("addressId", addressId)
                .add("areaId", areaId)
                .add("couponId", couponId)
                .add("deviceId", deviceId)
                .add("remark", remark)
                .add("uid", uid)
                .add("dishType", String.valueOf(dishType))
                .add("deliveryTime", deliveryTime)
                .build();
        Request request = new Request.Builder()
                .url(RIDER_API + "order/create")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();
        // Same wrapper as in orderCancel; from here on only the TypeToken type and the code check
        // differ between methods.
        final ApiRequestV2<String> apiRequest = new ApiRequestV2<>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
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
                final ApiResponseV2<String> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<String>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cancel and null-callback checks run first, so a canceled request
                        // skips the logout as well as the callback.
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // A parsed code of 401 or 400 ends the session. In that branch the
                            // caller's callback gets neither onResponse nor onFailure. For example
                            // a body whose code is 400 logs the user out, while a code of 403
                            // reaches onResponse.
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                // The application context is taken because this Runnable has no
                                // Activity in scope; startActivityReset receives it as given.
                                Context mContext = UserApplication.getApplication();
                                // Both clears run before startActivityReset, so the login screen
                                // is started only after clearUser and clearLogin have returned.
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(mContext);
                            } else {
                                // Every other code, error codes included, reaches onResponse, so
                                // the caller still has to check it.
                                apiRequest.getApiCallback().onResponse(apiResponse);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches one order's detail by GET. The token goes out twice, as the Auth-Token query
     * parameter and as a header, and both values are read when the request is built.
     */
    public static void orderDetail(String id, final ApiCallbackV2<OrderDetailData> apiCallback) {

        // HttpUrl.parse returns null for text it cannot read as an http or https URL, so RIDER_API
        // plus the path must form one or newBuilder throws here. id + "" turns a null id into the
        // text "null" instead of leaving the value out; addQueryParameter percent-encodes each
        // value. With no post call the builder defaults to GET, and no clientType header is added.
        Request request = new Request.Builder()
                .url(HttpUrl.parse(RIDER_API + "order/detail")
                        .newBuilder()
                        .addQueryParameter("Auth-Token", UserManager.getInstance().getAuthToken())
                        .addQueryParameter("id", id + "")
                        .build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        final ApiRequestV2<OrderDetailData> apiRequest = new ApiRequestV2<>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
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
                // The body parses into OrderDetailData; a body that does not match that shape is
                // left to ApiResponseV2.parse to handle.
                final ApiResponseV2<OrderDetailData> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<OrderDetailData>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // Same session check as orderCreate: 401 or 400 clears the user and
                            // login and opens the login screen, and the detail callback is
                            // skipped.
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                Context mContext = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(mContext);
                            } else {
                                apiRequest.getApiCallback().onResponse(apiResponse);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Lists the user's orders filtered by orderStatus, reading the reply data as a list of
     * OrderListData.
     */
    public static void orderList(String orderStatus, String uid, final ApiCallbackV2<List<OrderListData>> apiCallback) {

        // orderStatus and uid are passed as given, with no "" appended. Passing null here behaves
        // differently from the calls that append "". The token goes in the header only, out of
        // the URL.
        Request request = new Request.Builder()
                .url(HttpUrl.parse(RIDER_API + "order/list")
                        .newBuilder()
                        .addQueryParameter("orderStatus", orderStatus)
                        .addQueryParameter("uid", uid)
                        .build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        final ApiRequestV2<List<OrderListData>> apiRequest = new ApiRequestV2<>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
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
                // TypeToken<List<OrderListData>> is what lets Gson build OrderListData elements; a
                // raw List type would give Gson no element type to map to.
                final ApiResponseV2<List<OrderListData>> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<List<OrderListData>>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // An empty list still reaches onResponse; only codes 401 and 400
                            // divert to the logout branch.
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                Context mContext = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(mContext);
                            } else {
                                apiRequest.getApiCallback().onResponse(apiResponse);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests an OrderPreviewData for an order not yet placed, by form POST. It sends the same
     * area, activity, coupon, dish type, delivery time and user fields as orderCreate, without
     * address, device or remark.
     */
    public static void orderPreview(int dishType, String deliveryTime, String activityArea, String activityDuration, String areaId, String couponId, String uid, final ApiCallbackV2<OrderPreviewData> apiCallback) {
        // As in orderCreate, none of the String arguments may be null, and dishType is sent as
        // decimal text.
        FormBody formBody = new FormBody.Builder()
                .add("activityArea", activityArea)
                .add("activityDuration", activityDuration)
                .add("areaId", areaId)
                .add("couponId", couponId)
                .add("dishType", String.valueOf(dishType))
                .add("deliveryTime", deliveryTime)
                .add("uid", uid)
                .build();
        Request request = new Request.Builder()
                .url(RIDER_API + "order/preview")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();
        final ApiRequestV2<OrderPreviewData> apiRequest = new ApiRequestV2<>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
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
                final ApiResponseV2<OrderPreviewData> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<OrderPreviewData>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // A preview answered with 401 or 400 logs the user out before any
                            // preview is shown; other codes reach the caller.
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                Context mContext = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(mContext);
                            } else {
                                apiRequest.getApiCallback().onResponse(apiResponse);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks stock for an order by form POST of its id; like orderCancel, it passes every parsed
     * code to the caller and never logs out.
     */
    public static void checkOrderStock(String id, final ApiCallbackV2<String> apiCallback) {
        FormBody formBody = new FormBody.Builder()
                .add("id", id)
                .build();
        Request request = new Request.Builder()
                .url(RIDER_API + "order/check_order_stock")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();
        final ApiRequestV2<String> apiRequest = new ApiRequestV2<>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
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
                // The reply data is read as a String; deciding whether stock is available from it
                // is left to the caller.
                final ApiResponseV2<String> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<String>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // No code check here, so a 401 reply reaches onResponse like any other.
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up meals by area and code with a GET, reading the reply data as a list of
     * TakeMealBean.
     */
    public static void takeMeal(String areaId, String code, final ApiCallbackV2<List<TakeMealBean>> apiCallback) {

        // areaId is joined with "" so a null areaId becomes the text "null", while code goes in
        // unchanged, so a null code is added as a bare parameter name with no value. The token
        // again goes both in the query and in the header.
        Request request = new Request.Builder()
                .url(HttpUrl.parse(RIDER_API + "order/take_meal")
                        .newBuilder()
                        .addQueryParameter("Auth-Token", UserManager.getInstance().getAuthToken())
                        .addQueryParameter("areaId", areaId + "")
                        .addQueryParameter("code", code)
                        .build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        final ApiRequestV2<List<TakeMealBean>> apiRequest = new ApiRequestV2<>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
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
                final ApiResponseV2<List<TakeMealBean>> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<List<TakeMealBean>>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // Codes 401 and 400 lead to logout; every other code, with its list,
                            // goes to onResponse.
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                Context mContext = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(mContext);
                            } else {
                                apiRequest.getApiCallback().onResponse(apiResponse);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks order id as done by form POST; the int is sent under the field name oid, so id 57 goes
     * out as oid=57. Every parsed code reaches the caller, with no logout branch.
     */
    public static void orderDone(int id, final ApiCallbackV2<OrderDoneBean> apiCallback) {

        // String.valueOf cannot yield null, so unlike the String-based methods this form can never
        // fail on a null value.
        FormBody formBody = new FormBody.Builder()
                .add("oid", String.valueOf(id))
                .build();
        Request request = new Request.Builder()
                .url(RIDER_API + "order/done")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();
        final ApiRequestV2<OrderDoneBean> apiRequest = new ApiRequestV2<>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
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
                final ApiResponseV2<OrderDoneBean> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<OrderDoneBean>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Delivered as parsed; the caller decides what an error code means for the
                        // done order.
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }

    /**
     * Gets the delivery time list for an area by GET, parsed as a list of GetDeliveryTimeListBean.
     */
    public static void getDeliveryTimeList(String areaId, final ApiCallbackV2<List<GetDeliveryTimeListBean>> apiCallback) {
        // areaId + "" sends "null" for a null area, as in takeMeal; the token is read twice, for
        // the query and for the header.
        Request request = new Request.Builder()
                .url(HttpUrl.parse(RIDER_API + "order/get_delivery_time_list")
                        .newBuilder()
                        .addQueryParameter("Auth-Token", UserManager.getInstance().getAuthToken())
                        .addQueryParameter("areaId", areaId + "")
                        .build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        final ApiRequestV2<List<GetDeliveryTimeListBean>> apiRequest = new ApiRequestV2<>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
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
                final ApiResponseV2<List<GetDeliveryTimeListBean>> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<List<GetDeliveryTimeListBean>>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // A 401 or 400 here logs the user out while the time list is being
                            // loaded, and the caller never receives a response.
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                Context mContext = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(mContext);
                            } else {
                                apiRequest.getApiCallback().onResponse(apiResponse);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Gets a dish discount for order oid by GET, parsed as DishDiscountData.
     */
    public static void getDishDiscount(String oid, final ApiCallbackV2<DishDiscountData> apiCallback) {
        // oid + "" turns a null oid into the text "null" rather than dropping the parameter.
        Request request = new Request.Builder()
                .url(HttpUrl.parse(RIDER_API + "order/get_dish_discount")
                        .newBuilder()
                        .addQueryParameter("Auth-Token", UserManager.getInstance().getAuthToken())
                        .addQueryParameter("oid", oid + "")
                        .build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        final ApiRequestV2<DishDiscountData> apiRequest = new ApiRequestV2<>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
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
                final ApiResponseV2<DishDiscountData> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<DishDiscountData>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // Same split as the other GET calls: 401 or 400 logs out, any other
                            // code goes to onResponse.
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                Context mContext = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(mContext);
                            } else {
                                apiRequest.getApiCallback().onResponse(apiResponse);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends areaId and dishType by GET to get_order_drink and reads the reply data as a Boolean.
     */
    public static void getOrderDrink(String areaId, String dishType, final ApiCallbackV2<Boolean> apiCallback) {

        // uid is not a parameter: it is taken from UserManager.loadUser() when the request is
        // built, so the uid sent is whatever that stored user reports at that moment. areaId and
        // dishType go in unchanged, so a null value becomes a bare name.
        Request request = new Request.Builder()
                .url(HttpUrl.parse(RIDER_API + "order/get_order_drink")
                        .newBuilder()
                        .addQueryParameter("Auth-Token", UserManager.getInstance().getAuthToken())
                        .addQueryParameter("areaId", areaId)
                        .addQueryParameter("dishType", dishType)
                        .addQueryParameter("uid", UserManager.getInstance().loadUser().getUid())
                        .build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        final ApiRequestV2<Boolean> apiRequest = new ApiRequestV2<>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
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
                final ApiResponseV2<Boolean> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<Boolean>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // The Boolean reaches the caller only when the code is neither 401 nor
                            // 400.
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                Context mContext = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(mContext);
                            } else {
                                apiRequest.getApiCallback().onResponse(apiResponse);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends a payment-sign request for bizId by form POST to the I_PATH base, not RIDER_API as
     * every other method uses, and parses the reply into CreateSignData.
     */
    public static void createSign(String bizId, String bizType, String payType, final ApiCallbackV2<CreateSignData> apiCallback) {

        // The form carries wxAppid as appId and repeats the token as a body field named Auth-Token
        // alongside the header; bizId, bizType and payType go as given, so none may be null.
        FormBody formBody = new FormBody.Builder()
                .add("appId", wxAppid)
                .add("bizId", bizId)
                .add("bizType", bizType)
                .add("payType", payType)
                .add("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        // The clientType header of USER is added here as on the other POST calls; only the base
        // URL differs.
        Request request = new Request.Builder()
                .url(I_PATH + "pay/create_sign")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();
        final ApiRequestV2<CreateSignData> apiRequest = new ApiRequestV2<>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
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
                final ApiResponseV2<CreateSignData> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<CreateSignData>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // A 401 or 400 logs out before any CreateSignData is handed over, so
                            // the caller gets nothing back from this call in that case.
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                Context mContext = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(mContext);
                            } else {
                                apiRequest.getApiCallback().onResponse(apiResponse);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates a membership order. A 401 logs the user out; every other code reaches the caller.
     */
    public static void createMemberOrder(final ApiCallbackV2<String> apiCallback) {
        // An empty FormBody still gives post a body, which Request.Builder needs for a POST, so
        // the request carries only the two headers.
        FormBody formBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(RIDER_API + "member/create")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();
        // Same wrapper as elsewhere; the cancel flag and callback are checked in the lambdas
        // below.
        final ApiRequestV2<String> apiRequest = new ApiRequestV2<>(request, apiCallback);

        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Written as lambdas rather than anonymous Runnables; delivery and the cancel
                // check work as in the other methods.
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply data is read as a String and handed on unchanged when the code is not
                // 401.
                final ApiResponseV2<String> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<String>() {
                });
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        // An ended session (401) logs out as the other calls do; any other code,
                        // an error included, reaches the caller, which checks it.
                        if (apiResponse.getCode() == 401) {
                            Context mContext = UserApplication.getApplication();
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(mContext);
                        } else {
                            apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }
}
