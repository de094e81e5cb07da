/*
 * Sends the user's delivery-address requests to the server under UrlUtils.RIDER_API and hands each
 * parsed result back through an ApiCallbackV2. Every method builds an OkHttp request: a form POST
 * for add, clear, edit and area_list, and a GET with query parameters for the list and template
 * calls. It wraps that request in ApiRequestV2, enqueues it on the HttpClientManager client,
 * parses the body into ApiResponseV2 with a TypeToken on the network callback thread, and posts
 * delivery through AppExecutors.mainThread. The cancel flag and the callback are checked only when
 * that posted task runs. Every method except addressAreaList treats a body code of 400 or 401 as a
 * lost session: it clears UserManager's user and login state and restarts LoginActivity instead of
 * calling back.
 */
package com.renravia.gfruser.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renravia.gfruser.UserApplication;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.bean.AddressAddData;
import com.renravia.gfruser.bean.AddressAreaListData;
import com.renravia.gfruser.bean.AddressClearData;
import com.renravia.gfruser.bean.AddressEditData;
import com.renravia.gfruser.bean.AddressListData;
import com.renravia.gfruser.bean.OrderAddressListData;
import com.renravia.gfruser.bean.getAddressTemplateData;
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

public class AddressApi {


    /**
     * 添加收货地址
     */
    public static void addressAdd(String address, String areaId, String building, String contacts, String gender
            , String houseNumber, String label, String latitude, String longitude, String phone, String uid, final
                                  ApiCallbackV2<AddressAddData> apiCallback) {
        // Each argument becomes a form field of the same name. OkHttp's FormBody.Builder.add
        // throws on a null value, so every argument must be non-null before this call.
        FormBody body = new FormBody.Builder().add("address", address).add("areaId", areaId).add("building",
                building).add("contacts", contacts).add("gender", gender).add("houseNumber", houseNumber).add("label"
                , label).add("latitude", latitude).add("longitude", longitude).add("phone", phone).add("uid", uid)
                .build();
        // The token is read from UserManager when the request is built, so a token changed later
        // does not affect this call. The header clientType USER is sent alongside it.
        Request request = new Request.Builder().url(UrlUtils.RIDER_API + "address/add").addHeader("Auth-Token",UserManager.getInstance().getAuthToken()).addHeader
                        ("clientType","USER")
                .post(body).build();


        // The wrapper rebuilds the request with sourceType and revision query parameters. That is
        // why the next line sends apiRequest.getRequest() and not the local request; sending the
        // local one would drop those parameters.
        final ApiRequestV2<AddressAddData> apiRequest = new ApiRequestV2<>(request, apiCallback);
        // enqueue returns at once, so this method finishes before any result exists, and the
        // outcome arrives only through one of the two callbacks below.
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Network errors such as a failed connection or a timeout land here. The exception
                // is handed to the caller's onFailure as it is, and no session handling runs.
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the posted task rather than before posting, so a cancel()
                        // made after the network reply but before this task runs still stops
                        // delivery. A null callback is likewise skipped.
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read and parsed here, before posting. The anonymous TypeToken
                // subclass keeps the generic target type AddressAddData, which erasure would
                // otherwise lose, so parse knows what to build.
                final ApiResponseV2<AddressAddData> apiResponse = ApiResponseV2.parse(response.body().string(), new
                        TypeToken<AddressAddData>() {
                        });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {

                            // The code comes from the parsed body, because parse only receives the
                            // body text and never the HTTP status. For example, a body carrying
                            // code 401 clears the stored user, resets login and opens the login
                            // screen, and the caller's callback is never invoked: a waiting screen
                            // gets neither onResponse nor onFailure.
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                // No Activity is at hand in this callback, so the application-wide
                                // context is what gets passed to startActivityReset.
                                Context context = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(context);
                            } else {
                                // Any other code, success or not, goes to onResponse, so the
                                // caller must inspect the code itself.
                                apiRequest.getApiCallback().onResponse(apiResponse);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 删除收货地址
     */
    public static void addressClear(String id, final ApiCallbackV2<AddressClearData> apiCallback) {
        // Only the address id is posted; no uid is sent with this call.
        FormBody body = new FormBody.Builder().add("id", id).build();
        Request request = new Request.Builder().url(UrlUtils.RIDER_API + "address/clear").addHeader("Auth-Token",UserManager.getInstance().getAuthToken()).addHeader
                ("clientType","USER")
                .post(body).build();

        final ApiRequestV2<AddressClearData> apiRequest = new ApiRequestV2<>(request, apiCallback);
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
                final ApiResponseV2<AddressClearData> apiResponse = ApiResponseV2.parse(response.body().string(), new
                        TypeToken<AddressClearData>() {
                        });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // Same session rule as addressAdd: a 400 or 401 body code resets login
                            // and skips the callback.
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                Context context = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(context);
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
     * 编辑收货地址
     */
    public static void addressEdit(String address, String areaId, String building, String contacts, String gender, String houseNumber, String label, String
            id, String latitude, String longitude, String phone, String uid, final ApiCallbackV2<AddressEditData> apiCallback) {
        // Same fields as addressAdd plus id, which selects the address to change. As in
        // addressAdd, none of them may be null.
        FormBody body = new FormBody.Builder().add("address", address).add("areaId", areaId).add("building", building)
                .add("contacts", contacts).add("gender", gender).add("houseNumber", houseNumber).add("id", id).add("label", label)
                .add("latitude", latitude).add("longitude", longitude).add("phone", phone).add("uid", uid)
                .build();
        Request request = new Request.Builder().url(UrlUtils.RIDER_API + "address/edit").addHeader("Auth-Token",UserManager.getInstance().getAuthToken()).addHeader
                ("clientType","USER")
                .post(body).build();

        final ApiRequestV2<AddressEditData> apiRequest = new ApiRequestV2<>(request, apiCallback);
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
                final ApiResponseV2<AddressEditData> apiResponse = ApiResponseV2.parse(response.body().string(), new
                        TypeToken<AddressEditData>() {
                        });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                Context context = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(context);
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
     * 获取收货地址列表
     */
    public static void addressList(String uid, final ApiCallbackV2<List<AddressListData>> apiCallback) {
        // This is a GET. The token goes both as an Auth-Token query parameter and as a header, and
        // no clientType header is set. Because of the string concatenation, a null uid is sent as
        // the text null rather than throwing.
        Request request = new Request.Builder().url(HttpUrl.parse(UrlUtils.RIDER_API + "address/list").newBuilder().
                addQueryParameter("Auth-Token",UserManager.getInstance().getAuthToken()).addQueryParameter
                ("uid", "" + uid).build()).addHeader("Auth-Token",UserManager.getInstance().getAuthToken()).build();


        final ApiRequestV2<List<AddressListData>> apiRequest = new ApiRequestV2<>(request, apiCallback);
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
                // The TypeToken names a List, so the response data is parsed as a list of
                // AddressListData rather than as one bean.
                final ApiResponseV2<List<AddressListData>> apiResponse = ApiResponseV2.parse(response.body().string(), new
                        TypeToken<List<AddressListData>>() {
                        });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                Context context = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(context);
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
     * 添加/编辑时获取配送范围
     */
    public static void addressAreaList(String keyword, String latitude, String longitude, String areaId, final ApiCallbackV2<List<AddressAreaListData>>
            apiCallback) {
        // Four form fields; as with the other form calls, none may be null.
        FormBody body = new FormBody.Builder().add("keyword", keyword).add("latitude", latitude).add("longitude", longitude).add("areaId", areaId)
                .build();
        // Unlike the other address calls, only clientType is sent as a header, with no Auth-Token,
        // so this request carries no user token.
        Request request = new Request.Builder().url(UrlUtils.RIDER_API + "address/area_list").addHeader("clientType","USER")
                .post(body).build();

        final ApiRequestV2<List<AddressAreaListData>> apiRequest = new ApiRequestV2<>(request, apiCallback);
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
                final ApiResponseV2<List<AddressAreaListData>> apiResponse = ApiResponseV2.parse(response.body().string(), new
                        TypeToken<List<AddressAreaListData>>() {
                        });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // There is no session check here: a 400 or 401 body code is passed to
                            // onResponse like any other code, leaving login handling to the
                            // caller.
                            apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取指定区域的订单收货地址
     */
    public static void orderAddressList(String uid, String areaId, final
    ApiCallbackV2<List<OrderAddressListData>> apiCallback) {
        // Same GET shape as addressList with an extra areaId query parameter; the token again goes
        // in both the query and the header.
        Request request = new Request.Builder().url(HttpUrl.parse(UrlUtils.RIDER_API + "address/order_address_list").newBuilder().
                addQueryParameter("Auth-Token",UserManager.getInstance().getAuthToken()).addQueryParameter("uid", "" + uid).addQueryParameter("areaId",
                areaId).build()).addHeader("Auth-Token",UserManager.getInstance().getAuthToken()).build();

        final ApiRequestV2<List<OrderAddressListData>> apiRequest = new ApiRequestV2<>(request, apiCallback);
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
                final ApiResponseV2<List<OrderAddressListData>> apiResponse = ApiResponseV2.parse(response.body().string(), new
                        TypeToken<List<OrderAddressListData>>() {
                        });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // As in the other authenticated calls, a 400 or 401 body code ends the
                            // session here instead of reaching the callback.
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                Context context = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(context);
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
     * Fetches the address templates for one area as a list. It is a GET that carries the token in
     * both the query and the header, with areaId as the only other parameter before ApiRequestV2
     * adds its own.
     */
    public static  void getAddressTemplate(String areaId,final ApiCallbackV2<List<getAddressTemplateData>>  apiCallback) {
        Request request = new Request.Builder().url(HttpUrl.parse(UrlUtils.RIDER_API + "address/get_address_template").newBuilder().
                addQueryParameter("Auth-Token",UserManager.getInstance().getAuthToken()).addQueryParameter("areaId", areaId).build()).addHeader
                ("Auth-Token",UserManager.getInstance().getAuthToken()).build();

        final ApiRequestV2<List<getAddressTemplateData>> apiRequest = new ApiRequestV2<>(request, apiCallback);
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
                // The response is parsed as a list of getAddressTemplateData, the type named in
                // the TypeToken.
                final ApiResponseV2<List<getAddressTemplateData>> apiResponse = ApiResponseV2.parse(response.body().string(), new
                        TypeToken<List<getAddressTemplateData>>() {
                        });
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() && apiRequest.getApiCallback() != null) {
                            // The session-reset block is written out separately in six methods of
                            // this class, so any change to that rule must be repeated in each of
                            // them.
                            if (apiResponse.getCode() == 401 || apiResponse.getCode() == 400) {
                                Context context = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(context);
                            } else {
                                apiRequest.getApiCallback().onResponse(apiResponse);
                            }
                        }
                    }
                });
            }
        });
    }


}
