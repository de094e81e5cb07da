/*
 * Calls three live-room endpoints of the rider API through a shared OkHttp client: a GET for the
 * rooms of an area, a GET for the Danmu items of one live room, and a form POST that sends a
 * barrage message. Each method wraps its request and caller callback in an ApiRequestV2, enqueues
 * it, and parses the body on OkHttp's background thread with ApiResponseV2.parse and a Gson
 * TypeToken. The result is then handed to the main thread and delivered only if the request is not
 * canceled and a callback is set. None of the methods read or write the static fields.
 */
package com.renravia.gfruser.api;

import com.google.gson.reflect.TypeToken;
import com.renravia.gfruser.bean.Danmu;
import com.renravia.gfruser.bean.LiveRoom;
import com.renravia.gfruser.manager.HttpClientManager;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.utils.AppExecutors;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class LiveApi {

    /**
     * Public mutable statics shared with other code; nothing here assigns them, so they stay null
     * until set elsewhere.
     */
    public static List<LiveRoom> liveRoomList;
    public static LiveRoom liveRoom;

    /**
     * Starts empty and is never touched by the methods in this class.
     */
    public static Map<String, Danmu> danmuMap = new HashMap<>();

    /**
     * The auth token goes out twice, as a query parameter and as a header. A null areaId goes
     * through String.valueOf(Object), so the server receives the text "null", e.g. areaId=null.
     */
    public static void liveIndex(String uid, Integer areaId, final ApiCallbackV2<List<LiveRoom>> apiCallback){
        Request request = new Request.Builder()
                .url(HttpUrl.parse(UrlUtils.RIDER_API + "live/index").newBuilder()
                        .addQueryParameter("Auth-Token", UserManager.getInstance().getAuthToken())
                        .addQueryParameter("uid", uid)
                        .addQueryParameter("areaId", String.valueOf(areaId))
                        .build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        final ApiRequestV2<List<LiveRoom>> apiRequest = new ApiRequestV2<List<LiveRoom>>(request, apiCallback);
        // enqueue returns at once; the response arrives later on an OkHttp worker thread.
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Delivery is moved to the main thread so callbacks can touch UI state directly.
                AppExecutors.getInstance().mainThread(()->{
                    // Cancellation is checked at delivery time, so a cancel made after the network
                    // reply but before this runnable runs still suppresses the callback.
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the whole body here, off the main thread. The
                // anonymous TypeToken subclass keeps List<LiveRoom> available at runtime for Gson.
                final ApiResponseV2<List<LiveRoom>> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<List<LiveRoom>>(){});
                AppExecutors.getInstance().mainThread(()->{
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

    /**
     * Same flow as liveIndex, with liveId as the key; String.valueOf on a String turns a null
     * liveId into "null".
     */
    public static void liveBarrage(String uid, String liveId, final ApiCallbackV2<List<Danmu>> apiCallback) {
        Request request = new Request.Builder()
                .url(HttpUrl.parse(UrlUtils.RIDER_API + "live/barrage").newBuilder()
                        .addQueryParameter("Auth-Token", UserManager.getInstance().getAuthToken())
                        .addQueryParameter("uid", uid)
                        .addQueryParameter("liveId", String.valueOf(liveId))
                        .build())
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        final ApiRequestV2<List<Danmu>> apiRequest = new ApiRequestV2<List<Danmu>>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(()->{
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsed as List<Danmu>; the body is consumed by string(), so it cannot be read
                // again.
                final ApiResponseV2<List<Danmu>> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<List<Danmu>>(){});
                AppExecutors.getInstance().mainThread(()->{
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

    /**
     * Unlike the GET calls, the parameters travel in a form body and the token only as a header.
     */
    public static void livePopBarrage(String uid, String liveId, String areaId, String remark, final ApiCallbackV2<Boolean> apiCallback){
        FormBody body = new FormBody.Builder()
                .add("liveId", liveId)
                .add("areaId", areaId)
                .add("remark", remark)
                .add("uid", uid)
                .build();
        // The clientType header marks this request as coming from a USER client; the two GET
        // methods send no such header.
        Request request = new Request.Builder()
                .url(UrlUtils.RIDER_API + "live/popBarrage")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(body)
                .build();
        final ApiRequestV2<Boolean> apiRequest = new ApiRequestV2<Boolean>(request, apiCallback);
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(()->{
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The payload is parsed as a single Boolean rather than a list.
                final ApiResponseV2<Boolean> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<Boolean>(){});
                AppExecutors.getInstance().mainThread(()->{
                    if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

}
