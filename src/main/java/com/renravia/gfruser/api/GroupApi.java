/*
 * Sends the team-group requests of the rider API through the shared OkHttp client and delivers
 * each parsed reply to an ApiCallbackV2 on the main thread. groupIndex, deleteGroupUser, groupList
 * and joinGroup issue GET requests, while createGroup and leaveGroup POST a form and add a
 * clientType header of USER. Each method pairs its request and callback in an ApiRequestV2,
 * enqueues the call, parses the body on OkHttp's worker thread, then hands the result to
 * AppExecutors.mainThread, where delivery is skipped for a canceled request or a null callback.
 * None of these methods inspects the parsed code, so 400 and 401 replies reach the callback like
 * any other.
 */
package com.renravia.gfruser.api;

import com.google.gson.reflect.TypeToken;
import com.renravia.gfruser.bean.CreateGroupBean;
import com.renravia.gfruser.bean.DeleteGroupUserBean;
import com.renravia.gfruser.bean.GroupIndexBean;
import com.renravia.gfruser.bean.GroupListBean;
import com.renravia.gfruser.bean.JoinGroupBean;
import com.renravia.gfruser.bean.LeaveGroupBean;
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
 * Holds only static methods and no fields; the token is fetched from UserManager each time a
 * request is built, so it reflects the login state at call time.
 */
public class GroupApi {
    /**
     * 团队报单首页
     */
    public static void groupIndex(final ApiCallbackV2<GroupIndexBean> apiCallback) {
        String url = UrlUtils.RIDER_API + "user_group/group_index";
        // No parameters are added to this builder, so the URL is exactly RIDER_API plus the path;
        // HttpUrl.parse returns null for a malformed URL, which would make newBuilder throw.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        // The token travels only in the Auth-Token header for this request.
        Request request = new Request.Builder().url(httpBuilder.build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken()).build();
        // The callback is kept with the request so the main-thread step can consult isCanceled;
        // the Call is a local and is not kept, so canceling only suppresses delivery.
        final ApiRequestV2<GroupIndexBean> apiRequest = new ApiRequestV2<>(request, apiCallback);
        Call call = HttpClientManager.getInstance().newCall(apiRequest.getRequest());
        // OkHttp calls exactly one of onFailure or onResponse later on a dispatcher thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery time on the main thread, so a cancel issued while
                        // the request was in flight still prevents the callback, and a null
                        // callback is skipped.
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so it can be read once; an
                // exception here or in parse leaves onResponse and no callback method runs.
                String responseStr = response.body().string();
                // The anonymous TypeToken subclass carries the generic type to Gson; parsing runs
                // on the worker thread before the hand-off.
                final ApiResponseV2<GroupIndexBean> apiResponse = ApiResponseV2.parse(responseStr, new TypeToken<GroupIndexBean>() {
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
     * 创建团队
     */
    public static void createGroup(final ApiCallbackV2<CreateGroupBean> apiCallback) {
        // The form sends the token under the field name authToken; leaveGroup's form uses the name
        // Auth-Token instead.
        FormBody formBody = new FormBody
                .Builder()
                .add("authToken", UserManager.getInstance().getAuthToken())
                .build();
        // Request.Builder.url(String) throws IllegalArgumentException for a string that is not a
        // valid http or https URL, rather than returning null as HttpUrl.parse does in the GET
        // methods.
        Request request = new Request
                .Builder()
                .url(UrlUtils.RIDER_API + "user_group/create_group")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();
        final ApiRequestV2<CreateGroupBean> apiRequest = new ApiRequestV2<>(request, apiCallback);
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
                final ApiResponseV2<CreateGroupBean> apiResponse = ApiResponseV2.parse(responseStr, new TypeToken<CreateGroupBean>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // The reply is passed on whatever its parsed code, with no session
                            // reset in this class.
                            apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }

    /**
     * 删除成员
     */
    public static void deleteGroupUser(String uids, final ApiCallbackV2<DeleteGroupUserBean> apiCallback) {
        String url = UrlUtils.RIDER_API + "user_group/delete_group_user";
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        // uids is sent unchanged as one percent-encoded query value, and the removal is requested
        // with a GET rather than a form POST.
        httpBuilder.addQueryParameter("uids", uids);
        Request request = new Request.Builder().url(httpBuilder.build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken()).build();
        // Same request-and-callback pairing as the other methods; only the data type differs.
        final ApiRequestV2<DeleteGroupUserBean> apiRequest = new ApiRequestV2<>(request, apiCallback);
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
                final ApiResponseV2<DeleteGroupUserBean> apiResponse = ApiResponseV2.parse(responseStr, new TypeToken<DeleteGroupUserBean>() {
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
     * 获取团队成员
     */
    public static void groupList(final ApiCallbackV2<List<GroupListBean>> apiCallback) {
        String url = UrlUtils.RIDER_API + "user_group/group_list";
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        // No query parameters are added here; the token goes only in the header.
        Request request = new Request.Builder().url(httpBuilder.build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken()).build();
        final ApiRequestV2<List<GroupListBean>> apiRequest = new ApiRequestV2<>(request, apiCallback);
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
                // The TypeToken names List<GroupListBean>, so the reply is parsed with that list
                // type rather than a single bean.
                final ApiResponseV2<List<GroupListBean>> apiResponse = ApiResponseV2.parse(responseStr, new TypeToken<List<GroupListBean>>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // An empty or error reply is still delivered here; the callback must
                            // inspect it.
                            apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }

    /**
     * 加入团队
     */
    public static void joinGroup(final ApiCallbackV2<JoinGroupBean> apiCallback) {
        String url = UrlUtils.RIDER_API + "user_group/join_group";
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        // joinGroup sends the token only as a query parameter and adds no header, unlike the other
        // requests in this class.
        httpBuilder.addQueryParameter("Auth-Token", UserManager.getInstance().getAuthToken());
        // With no method or body set, the builder defaults to a GET request.
        Request request = new Request.Builder().url(httpBuilder.build()).build();

        final ApiRequestV2<JoinGroupBean> apiRequest = new ApiRequestV2<>(request, apiCallback);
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
                final ApiResponseV2<JoinGroupBean> apiResponse = ApiResponseV2.parse(responseStr, new TypeToken<JoinGroupBean>() {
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
     * 退出团队
     */
    public static void leaveGroup(final ApiCallbackV2<LeaveGroupBean> apiCallback) {
        // The form field here is named Auth-Token, while createGroup's form names it authToken;
        // the same token is also sent in the header below.
        FormBody formBody = new FormBody.Builder().add("Auth-Token", UserManager.getInstance().getAuthToken()).build();
        // Passing a String to url lets OkHttp parse it, throwing IllegalArgumentException when it
        // is not a valid http or https URL.
        Request request = new Request.Builder().url(UrlUtils.RIDER_API + "user_group/leave_group")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER").post(formBody).build();
        final ApiRequestV2<LeaveGroupBean> apiRequest = new ApiRequestV2<>(request, apiCallback);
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
                final ApiResponseV2<LeaveGroupBean> apiResponse = ApiResponseV2.parse(responseStr, new TypeToken<LeaveGroupBean>() {
                });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // As elsewhere in this class, the parsed reply goes to the callback
                            // regardless of its code.
                            apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }
}
