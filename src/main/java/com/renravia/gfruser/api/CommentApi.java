/*
 * Posts order comments, fetches a comment detail and uploads an image file, handing parsed replies
 * to caller callbacks on the main thread. Each method builds an OkHttp request, wraps it with the
 * callback in ApiRequestV2 and enqueues it on the shared client. Failures go to onFailure and
 * parsed ApiResponseV2 replies to onResponse, both skipped once the request is canceled or has no
 * callback. The two comment methods treat reply code 401 and also 400 as an ended session: they
 * clear the stored user and login and open the login screen. The upload forwards every reply.
 */
package com.renravia.gfruser.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renravia.gfruser.UserApplication;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.bean.CommentAddBean;
import com.renravia.gfruser.bean.CommentDetailBean;
import com.renravia.gfruser.manager.HttpClientManager;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.utils.AppExecutors;
import com.renravia.gfruser.utils.OkHttpUtil;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * commentAdd posts nine form fields with the Auth-Token and clientType=USER headers; FormBody
 * rejects a null value, so every argument must be non-null. commentDetail is a GET that carries
 * the token only as a query parameter, not a header. It builds oid as "" + oid, so a null oid is
 * sent as the text "null". uploadFile targets UPLOAD_API rather than RIDER_API and adds no header
 * itself.
 */
public class CommentApi {

    /**
     * 功能描述：新增评论
     */
    public static void commentAdd(String comment, String flavor, String oid, String packing, String pic, String praise, String service, String temperature, String uid, ApiCallbackV2<CommentAddBean> apiCallback) {
        //post body
        FormBody requestBody = new FormBody.Builder()
                .add("comment", comment)
                .add("flavor", flavor)
                .add("oid", oid)
                .add("packing", packing)
                .add("pic", pic)
                .add("praise", praise)
                .add("service", service)
                .add("temperature", temperature)
                .add("uid", uid)
                .build();

        //请求
        Request request = new Request.Builder().url(UrlUtils.RIDER_API + "comment/add")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(requestBody).build();
        //创建ApiRequest对象
        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);
        //发送请求
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            // Rating values such as flavor, packing, service and temperature travel as strings
            // exactly as the caller formats them; nothing here checks a range.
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
                final ApiResponseV2<CommentAddBean> apiResponse = ApiResponseV2.parse(json, new TypeToken<CommentAddBean>() {});
                //返回主线程今回调
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        //请求退出或者回调为空 返回
                        if (apiRequest.isCanceled() || apiRequest.getApiCallback() == null) return;
                        //登录失效 清除用户并重新登录
                        if (apiResponse.getCode() == 401
                                || apiResponse.getCode() == 400) {
                            // Unlike CarApi, a reply code of 400 lands here too. A reply coded 400
                            // therefore logs the user out, and the caller's onResponse never runs.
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
     * 功能描述：详情评论
     */
    public static void commentDetail(String oid, ApiCallbackV2<CommentDetailBean> apiCallback) {
        //get请求
        Request request = new Request.Builder().url(
                HttpUrl.parse(UrlUtils.RIDER_API + "comment/detail").newBuilder()
                        .addQueryParameter("Auth-Token", UserManager.getInstance().getAuthToken())
                        .addQueryParameter("oid", "" + oid)
                        .build())
                .build();
        //创建ApiRequest对象
        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);
        //发送请求
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            // commentDetail's failure path matches commentAdd's: the IOException goes to the
            // caller unchanged, and a network error never clears the session.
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
                final ApiResponseV2<CommentDetailBean> apiResponse = ApiResponseV2.parse(json, new TypeToken<CommentDetailBean>() {});
                //返回主线程今回调
                AppExecutors.getInstance().mainThread(new Runnable() {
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


    /**
     * 上传文件
     */
    public static void uploadFile(File file, final ApiCallbackV2<String> apiCallback) {
        // The raw map holds at most one entry, keyed "file". With a null file it stays empty and
        // is still passed to postFile, which decides what an empty upload sends.
        HashMap files = new HashMap<>();
        if (file != null) {
            files.put("file", file);
        }
        //构建请求
        Request request = OkHttpUtil.postFile(files, UrlUtils.UPLOAD_API + "upload", "image/jpg;charset=utf-8");
        //创建ApiRequest对象
        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);

        //发送请求
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            // Written with lambdas instead of anonymous Runnables, but it behaves the same: the
            // exception is forwarded unless the request was canceled or has no callback.
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    //请求退出或者回调为空 返回
                    if (apiRequest.isCanceled() || apiRequest.getApiCallback() == null) return;
                    //失败回调
                    apiRequest.getApiCallback().onFailure(e);

                });
            }

            // There is no session check here. Every parsed reply, including one with code 401 or
            // 400, reaches onResponse and the stored user is left untouched, so the caller must
            // inspect the code.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取响应json
                String json = response.body().string();
                //解析
                final ApiResponseV2<String> apiResponse = ApiResponseV2.parse(json, new TypeToken<String>() {});
                //返回主线程今回调
                AppExecutors.getInstance().mainThread(() -> {
                    //请求退出或者回调为空 返回
                            if (apiRequest.isCanceled() || apiRequest.getApiCallback() == null) return;

                            apiRequest.getApiCallback().onResponse(apiResponse);
                        });
            }
        });


    }


}
