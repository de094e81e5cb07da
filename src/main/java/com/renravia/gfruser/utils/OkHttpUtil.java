/*
 * Builds OkHttp Request objects for the app's API calls but does not send them: a GET with query
 * parameters, a form POST and a multipart file upload. The GET and POST builders attach the same
 * three headers: the client type plus the auth and login tokens read from UserManager at call
 * time. Each request therefore carries whatever tokens are stored when it is built.
 * authTokenFailedResponse goes the other way: it clears those stored tokens and sends the user
 * back to the login screen.
 */
package com.renravia.gfruser.utils;

import android.content.Context;
import android.content.Intent;

import com.renravia.gfruser.UserApplication;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.manager.UserManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtil {

    /**
     * get请求--get体
     * @param paramMap 参数集合
     * @param url      请求地址
     * @return　Request对象
     */
    public static Request get(HashMap<String, String> paramMap, String url) {
        // HttpUrl.parse returns null for a string that is not a valid http or https URL, so a bad
        // url fails here with a NullPointerException rather than later.
        HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
        if (paramMap != null && paramMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        Headers.Builder headers = new Headers.Builder();
        headers.add(UrlUtils.Param.clientType, UrlUtils.Param.end);
        // OkHttp's Headers.Builder rejects a null value, so building a request needs both tokens
        // in UserManager to be non-null.
        headers.add(UrlUtils.Param.authToken, UserManager.getInstance().getAuthToken());
        headers.add(UrlUtils.Param.loginToken, UserManager.getInstance().getLoginToken());


        Headers header = headers.build();


        return new Request.Builder()
                .headers(header)
                .url(urlBuilder.build())
                .build();
    }

    /**
     * post请求－－post体
     * @param paramMap 参数集合
     * @param url      请求地址
     * @return　Request对象
     */
    public static Request post(HashMap<String, String> paramMap, String url) {
        FormBody.Builder formBody = new FormBody.Builder();
        if (paramMap != null && paramMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                // Null values are sent as empty strings, so an entry name=null becomes name= in
                // the form body.
                formBody.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        FormBody body = formBody.build(); // 创建post体

        Headers.Builder headers = new Headers.Builder();
        headers.add(UrlUtils.Param.clientType, UrlUtils.Param.end);
        headers.add(UrlUtils.Param.authToken, UserManager.getInstance().getAuthToken());
        headers.add(UrlUtils.Param.loginToken, UserManager.getInstance().getLoginToken());

        Headers header = headers.build();

        return new Request.Builder()
                .headers(header)
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Logs the user out locally. It clears the stored user and login data, opens LoginActivity
     * from the application context, and only then finishes the activities held by
     * ActivityCollector.
     */
    public static void authTokenFailedResponse() {
        Context context = UserApplication.getApplication();
        UserManager.getInstance().clearUser();
        UserManager.getInstance().clearLogin();
        context.startActivity(new Intent(context, LoginActivity.class));
        ActivityCollector.finishAll();
    }

    /**
     * post请求－－文件上传
     *
     * @param files    File对象
     * @param url      请求地址
     * @param fileType 文件类型
     * @return　Request对象
     */
    public static Request postFile(HashMap<String, File> files, String url, String fileType) {
        MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);// 表单类型
        if (files != null && files.size() > 0) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                // Every part gets the same fileType media type and uses the file's own name as its
                // filename, while the map key becomes the form field name.
                multipartBody.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MediaType.parse(fileType), file));
            }
        }


        MultipartBody body = multipartBody.build(); // 创建POST体
        Headers.Builder headers = new Headers.Builder();
        // Only the auth token is sent here, under the literal header name authToken, with no
        // client type or login token.
        headers.add("authToken", UserManager.getInstance().getAuthToken());
        Headers header = headers.build();
        return new Request.Builder()
                .headers(header)
                .url(url)
                .post(body)
                .build();
    }
}
