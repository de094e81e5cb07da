/*
 * Sends shopping-cart requests to the server and hands each parsed reply to a caller callback on
 * the main thread. Every method builds an OkHttp request from its arguments and the stored auth
 * token. It wraps the request with the callback in an ApiRequestV2 and enqueues it on the shared
 * client from HttpClientManager. Network failures go to the callback's onFailure. Replies are
 * parsed with ApiResponseV2 on OkHttp's thread and then posted to the main thread. There a
 * canceled request or missing callback drops the result, and a reply code of 401 clears the stored
 * user and login and opens the login screen instead of answering.
 */
package com.renravia.gfruser.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renravia.gfruser.UserApplication;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.bean.CartClearData;
import com.renravia.gfruser.bean.CartListData;
import com.renravia.gfruser.bean.DetailCountData;
import com.renravia.gfruser.manager.HttpClientManager;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.utils.AppExecutors;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds no state, so each static method stands alone. The POST methods send form fields plus the
 * Auth-Token and clientType=USER headers. OkHttp's FormBody.Builder.add and addHeader reject null
 * values, so a null argument or null token throws in the caller before anything is sent. cartList
 * instead issues a GET with query parameters and only the Auth-Token header. Its deliveryTime goes
 * through String.valueOf, so a null becomes the text "null", while a dishType of 3 becomes
 * "dishType=3".
 */
public class CarApi {

    /**
     * 购物车 新增
     */
    public static void cartAdd(String amount, String gid, String remark, String sideDishIds, String uid, ApiCallbackV2<Boolean> apiCallback) {
        //post body
        FormBody requestBody = new FormBody.Builder()
                .add("amount", amount)
                .add("gid", gid)
                .add("remark", remark)
                .add("sideDishIds", sideDishIds)
                .add("uid", uid)
                .build();

        //请求
        Request request = new Request.Builder().url(UrlUtils.RIDER_API + "cart/add")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(requestBody).build();
        //创建ApiRequest对象
        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);
        //发送请求
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            // OkHttp calls this off the main thread when the request cannot complete, for example
            // with no connection or a timeout; the IOException is forwarded unchanged.
            @Override
            public void onFailure(Call call, final IOException e) {
                // The cancel and null checks run inside the posted task, so a request canceled
                // after the failure arrived but before the task ran still gets no callback.
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        //请求退出或者回调为空 返回
                        if (apiRequest.isCanceled() || apiRequest.getApiCallback() == null) return;
                        //失败回调
                        apiRequest.getApiCallback().onFailure(e);


                    }
                });
            }

            // The body is read and parsed here, on OkHttp's thread, so the main thread only
            // receives the finished ApiResponseV2. The HTTP status line is never read: a non-2xx
            // reply is parsed like any other, and only the code inside the parsed reply decides
            // the branch below.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取响应json
                String json = response.body().string();
                //解析json
                final ApiResponseV2<Boolean> apiResponse = ApiResponseV2.parse(json, new TypeToken<Boolean>() {});
                //返回主线程今回调
                AppExecutors.getInstance().mainThread(new Runnable() {
                    // The 401 branch below never calls onResponse. A caller waiting on the
                    // callback, for example to hide a spinner, gets nothing in that case.
                    @Override
                    public void run() {
                        //请求退出或者回调为空 返回
                        if (apiRequest.isCanceled() || apiRequest.getApiCallback() == null) return;
                        //登录失效 清除用户并重新登录
                        if (apiResponse.getCode() == 401) {
                            // The application-wide context is used, so the login screen can be
                            // launched no matter which screen issued this call.
                            Context context = UserApplication.getApplication();
                            // Both the stored user and the login record are cleared before the
                            // login screen starts, so the old session is already gone when it
                            // opens.
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            // A reset start of the login screen. Only code 401 (session ended)
                            // gets here; a bad-request reply (400) goes to the caller like any
                            // other answer.
                            LoginActivity.startActivityReset(context);
                            return;
                        }
                        //成功回调
                        apiRequest.getApiCallback().onResponse(apiResponse);


                    }
                });
            }
        });
    }


    /**
     * 功能描述：购物车 修改数量
     */
    public static void changeNum(String amount, String uid, String id, ApiCallbackV2<Boolean> apiCallback) {
        //post body
        FormBody requestBody = new FormBody.Builder()
                .add("amount", amount)
                .add("uid", uid)
                .add("id", id)
                .build();

        //请求
        Request request = new Request.Builder().url(UrlUtils.RIDER_API + "cart/change_num")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(requestBody).build();
        //创建ApiRequest对象
        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);
        //发送请求
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        //请求退出或者回调为空 返回
                        if (apiRequest.isCanceled() || apiRequest.getApiCallback() == null) return;
                        //失败回调
                        apiRequest.getApiCallback().onFailure(e);


                    }
                });
            }

            // Cancellation is only checked later on the main thread, so a canceled request still
            // has its body read and parsed. The server may also have applied the new amount even
            // when the caller is never told.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取响应json
                String json = response.body().string();
                //解析json
                final ApiResponseV2<Boolean> apiResponse = ApiResponseV2.parse(json, new TypeToken<Boolean>() {});
                //返回主线程今回调
                AppExecutors.getInstance().mainThread(new Runnable() {
                    // changeNum expects a Boolean payload, but the callback receives the whole
                    // ApiResponseV2 wrapper with its code, not the bare Boolean.
                    @Override
                    public void run() {
                        //请求退出或者回调为空 返回
                        if (apiRequest.isCanceled() || apiRequest.getApiCallback() == null) return;
                        //登录失效 清除用户并重新登录
                        if (apiResponse.getCode() == 401) {
                            Context context = UserApplication.getApplication();
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(context);
                            return;
                        }
                        //成功回调
                        apiRequest.getApiCallback().onResponse(apiResponse);


                    }
                });
            }
        });
    }

    /**
     * 功能描述：清空购物车
     */
    public static void cartClear(String uid, ApiCallbackV2<CartClearData> apiCallback) {
        //post body
        FormBody requestBody = new FormBody.Builder()
                .add("uid", uid)
                .build();

        //请求
        Request request = new Request.Builder().url(UrlUtils.RIDER_API + "cart/clear")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(requestBody).build();
        //创建ApiRequest对象
        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);
        //发送请求
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            // A failed clear reports only the exception; the caller cannot tell from it whether
            // the server emptied the cart before the connection dropped.
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        //请求退出或者回调为空 返回
                        if (apiRequest.isCanceled() || apiRequest.getApiCallback() == null) return;
                        //失败回调
                        apiRequest.getApiCallback().onFailure(e);


                    }
                });
            }

            // If reading the body throws, the IOException leaves this method after OkHttp has
            // already signalled a response, so the caller gets neither onResponse nor onFailure.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取响应json
                String json = response.body().string();
                //解析json
                final ApiResponseV2<CartClearData> apiResponse = ApiResponseV2.parse(json, new TypeToken<CartClearData>() {});
                //返回主线程今回调
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        //请求退出或者回调为空 返回
                        if (apiRequest.isCanceled() || apiRequest.getApiCallback() == null) return;
                        //登录失效 清除用户并重新登录
                        if (apiResponse.getCode() == 401) {
                            Context context = UserApplication.getApplication();
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(context);
                            return;
                        }
                        //成功回调
                        apiRequest.getApiCallback().onResponse(apiResponse);


                    }
                });
            }
        });
    }


    /**
     * 功能描述：购物车列表
     */
    public static void cartList(String areaId, String uid, int dishType, String deliveryTime, ApiCallbackV2<CartListData> apiCallback) {
        //get请求
        Request request = new Request.Builder().url(
                HttpUrl.parse(UrlUtils.RIDER_API + "cart/list").newBuilder()
                        .addQueryParameter("deliveryTime", String.valueOf(deliveryTime))
                        .addQueryParameter("dishType", String.valueOf(dishType))
                        .addQueryParameter("areaId", areaId)
                        .addQueryParameter("uid", uid)
                        .build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        //创建ApiRequest对象
        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);
        //发送请求
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The handlers of all five methods in this class differ only in the payload type,
                // and CommentApi and CouponsApi repeat the same shape. A change to this delivery
                // path has to be copied to each of them.
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        //请求退出或者回调为空 返回
                        if (apiRequest.isCanceled() || apiRequest.getApiCallback() == null) return;
                        //失败回调
                        apiRequest.getApiCallback().onFailure(e);


                    }
                });
            }

            // The reply is typed as CartListData through an anonymous TypeToken subclass, which
            // keeps the generic type available at run time for parsing.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取响应json
                String json = response.body().string();
                //解析json
                final ApiResponseV2<CartListData> apiResponse = ApiResponseV2.parse(json, new TypeToken<CartListData>() {});
                //返回主线程今回调
                AppExecutors.getInstance().mainThread(new Runnable() {
                    // Code 401 forces a re-login. Anything else is passed to the caller,
                    // including other non-success codes such as 400.
                    @Override
                    public void run() {
                        //请求退出或者回调为空 返回
                        if (apiRequest.isCanceled() || apiRequest.getApiCallback() == null) return;
                        //登录失效 清除用户并重新登录
                        if (apiResponse.getCode() == 401) {
                            Context context = UserApplication.getApplication();
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(context);
                            return;
                        }
                        //成功回调
                        apiRequest.getApiCallback().onResponse(apiResponse);


                    }
                });
            }
        });

    }

    /**
     * 功能描述：详情购买数量
     */
    public static void detailCount(String uid, String gid, String sideDishIds, ApiCallbackV2<DetailCountData> apiCallback) {
        //post body
        FormBody requestBody = new FormBody.Builder()
                .add("uid", uid)
                .add("gid", gid)
                .add("sideDishIds", sideDishIds)
                .build();

        //请求
        Request request = new Request.Builder().url(UrlUtils.RIDER_API + "cart/detail_count")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(requestBody).build();
        //创建ApiRequest对象
        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);
        //发送请求
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        //请求退出或者回调为空 返回
                        if (apiRequest.isCanceled() || apiRequest.getApiCallback() == null) return;
                        //失败回调
                        apiRequest.getApiCallback().onFailure(e);


                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取响应json
                String json = response.body().string();
                //解析json
                final ApiResponseV2<DetailCountData> apiResponse = ApiResponseV2.parse(json, new TypeToken<DetailCountData>() {});
                //返回主线程今回调
                AppExecutors.getInstance().mainThread(new Runnable() {
                    // The checks run in order, with cancel or a missing callback first. A canceled
                    // request whose reply carries 401 therefore neither calls back nor logs the
                    // user out.
                    @Override
                    public void run() {
                        //请求退出或者回调为空 返回
                        if (apiRequest.isCanceled() || apiRequest.getApiCallback() == null) return;
                        //登录失效 清除用户并重新登录
                        if (apiResponse.getCode() == 401) {
                            Context context = UserApplication.getApplication();
                            UserManager.getInstance().clearUser();
                            UserManager.getInstance().clearLogin();
                            LoginActivity.startActivityReset(context);
                            return;
                        }
                        //成功回调
                        apiRequest.getApiCallback().onResponse(apiResponse);


                    }
                });
            }
        });
    }


}
