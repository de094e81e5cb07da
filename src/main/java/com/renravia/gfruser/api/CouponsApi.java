/*
 * Fetches coupon lists for a user and hands each parsed reply to a caller callback on the main
 * thread. Both methods send a GET with uid as a query parameter and enqueue it on the shared
 * client inside an ApiRequestV2. They parse the body into a list of UserCouponListData on OkHttp's
 * thread and post the outcome to the main thread. A canceled request or missing callback drops the
 * result, and reply codes 401 and 400 clear the stored session and open the login screen instead
 * of answering.
 */
package com.renravia.gfruser.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renravia.gfruser.UserApplication;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.bean.UserCouponListData;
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
 * The auth token is sent twice, as the Auth-Token query parameter and as a header. uid is built as
 * "" + uid, so a null uid goes out as uid=null. No clientType header is set on either request.
 */
public class CouponsApi {
    /**
     * 功能描述：用户优惠券列表
     */
    public static void userCouponList(String uid, ApiCallbackV2<List<UserCouponListData>> apiCallback) {
        //get请求
        Request request = new Request.Builder().url(
                HttpUrl.parse(UrlUtils.RIDER_API + "user_coupon/list").newBuilder()
                        .addQueryParameter("Auth-Token", UserManager.getInstance().getAuthToken())
                        .addQueryParameter("uid", "" + uid)
                        .build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        //创建ApiRequest对象
        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);
        //发送请求
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            // Network errors are forwarded as they are; they never trigger the logout branch.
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

            // The anonymous TypeToken subclass keeps the element type List<UserCouponListData> at
            // run time, which plain List.class could not express.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取响应json
                String json = response.body().string();
                //解析json
                final ApiResponseV2<List<UserCouponListData>> apiResponse = ApiResponseV2.parse(json, new TypeToken<List<UserCouponListData>>() {});
                //返回主线程今回调
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        //请求退出或者回调为空 返回
                        if (apiRequest.isCanceled() || apiRequest.getApiCallback() == null) return;
                        //登录失效 清除用户并重新登录
                        if (apiResponse.getCode() == 401
                                || apiResponse.getCode() == 400) {
                            // A reply coded 400 ends the session here just like 401, so with
                            // either code the caller's onResponse is skipped and only the login
                            // screen appears.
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
     * 功能描述：订单可用优惠券
     */
    public static void orderCouponList(String uid, ApiCallbackV2<List<UserCouponListData>> apiCallback) {
        //get请求
        Request request = new Request.Builder().url(
                HttpUrl.parse(UrlUtils.RIDER_API + "user_coupon/order_coupon_list").newBuilder()
                        .addQueryParameter("Auth-Token", UserManager.getInstance().getAuthToken())
                        .addQueryParameter("uid", "" + uid)
                        .build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        //创建ApiRequest对象
        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);
        //发送请求
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            // orderCouponList repeats userCouponList with only the path changed to
            // user_coupon/order_coupon_list, so the two must be edited together.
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

            // If reading the body throws, the IOException leaves onResponse after the call was
            // already answered, so neither caller callback runs.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取响应json
                String json = response.body().string();
                //解析json
                final ApiResponseV2<List<UserCouponListData>> apiResponse = ApiResponseV2.parse(json, new TypeToken<List<UserCouponListData>>() {});
                //返回主线程今回调
                AppExecutors.getInstance().mainThread(new Runnable() {
                    // Cancellation is checked first, so a canceled request whose reply carries 401
                    // or 400 leaves the stored login in place.
                    @Override
                    public void run() {
                        //请求退出或者回调为空 返回
                        if (apiRequest.isCanceled() || apiRequest.getApiCallback() == null) return;
                        //登录失效 清除用户并重新登录
                        if (apiResponse.getCode() == 401
                                || apiResponse.getCode() == 400) {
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
