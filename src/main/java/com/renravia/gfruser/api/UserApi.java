/*
 * Wraps the app's account and user HTTP calls as static methods that each build an OkHttp request,
 * enqueue it, and report back through an ApiCallbackV2. Every method follows the same path. It
 * builds a form or bare request from the caller's arguments and from UserManager's stored token
 * and user, and pairs it with the callback in an ApiRequestV2. The body is parsed into an
 * ApiResponseV2 of the method's data type on OkHttp's callback thread. The result or IOException
 * is then handed to the AppExecutors mainThread executor. Some calls treat a parsed code of 400 or
 * 401 as an ended session: they wipe the stored user and login state and restart LoginActivity
 * instead of reaching the caller.
 */
package com.renravia.gfruser.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renravia.gfruser.UserApplication;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.bean.AppConfig;
import com.renravia.gfruser.bean.AppVersionInfo;
import com.renravia.gfruser.bean.ChangePasswordData;
import com.renravia.gfruser.bean.DeleteAccountData;
import com.renravia.gfruser.bean.EditUserData;
import com.renravia.gfruser.bean.MembershipInfo;
import com.renravia.gfruser.bean.Null;
import com.renravia.gfruser.bean.UserInfoData;
import com.renravia.gfruser.manager.HttpClientManager;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.User;
import com.renravia.gfruser.utils.AppExecutors;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stateless apart from the static appConfig field, so calls may overlap freely and each keeps its
 * own ApiRequestV2 for its callback and cancel flag.
 */
public class UserApi {

    /**
     * Public static slot for an AppConfig. getAppConfig below passes its result only to the
     * caller's callback and does not assign this field.
     */
    public static AppConfig appConfig;

    /**
     * Asks the rider API to send an SMS code to phoneNumber for the USER client type. Every parsed
     * response reaches the callback without a session check, since no user may be logged in yet.
     */
    public static void postVerificationCode(String phoneNumber, final ApiCallbackV2<Null> apiCallback) {
        // The stored auth token is sent both as the authToken form field and as the Auth-Token
        // header, read from UserManager at build time.
        FormBody formBody = new FormBody.Builder()
                .add("clientType", "USER")
                .add("authToken", UserManager.getInstance().getAuthToken())
                .add("phoneNumber", phoneNumber)
                .build();

        // UrlUtils.RIDER_API is used as a prefix, so it must end with a slash for
        // "auth/send_verify_code" to form a valid path.
        Request request = new Request.Builder()
                .url(UrlUtils.RIDER_API + "auth/send_verify_code")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();

        // Wrapping request and callback together lets the delivery runnables check the same
        // object's cancel flag later. The raw ApiRequestV2 type means getApiCallback is unchecked
        // against the response type.
        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);

        // enqueue returns at once, so this method returns before any result. OkHttp calls
        // onFailure for transport errors or cancellation and onResponse for any HTTP status,
        // including 4xx and 5xx.
        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The IOException is captured as final so the runnable can pass it on after the
                // OkHttp callback returns.
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cancel and null checks run inside the runnable, at delivery time. A
                        // cancel made after the network returned but before this runs still
                        // suppresses the callback.
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full and parsed here, on the OkHttp thread, before posting.
                // string() consumes the body, so it can be read only once. The anonymous TypeToken
                // keeps the generic type for parsing.
                final ApiResponseV2 apiResponse = ApiResponseV2.parse(response.body().string(),
                        new TypeToken<Null>() {});

                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }

    /**
     * Logs in with phone and SMS code, tying the session to deviceId. The User result always goes
     * to the callback, with no 400 or 401 handling, because a rejected code must be shown to the
     * caller rather than forcing a login restart.
     */
    public static void simpleLogin(String phoneNumber, String verifyCode, String deviceId, final ApiCallbackV2<User> apiCallback) {

        FormBody formBody = new FormBody.Builder()
                .add("phone", phoneNumber)
                .add("Auth-Token", UserManager.getInstance().getAuthToken())
                .add("verifyCode", verifyCode)
                .add("deviceId", deviceId)
                .build();

        // Unlike the other POSTs, no clientType or token header is set; the token travels only as
        // the "Auth-Token" form field above.
        Request request = new Request.Builder()
                .url(UrlUtils.RIDER_API + "auth/sms_login")
                .post(formBody)
                .build();

        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);

        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The parsed User is only passed on. Storing it or its token through UserManager
                // is left to the caller's callback.
                final ApiResponseV2<User> apiResponse = ApiResponseV2.parse(response.body().string(),
                        new TypeToken<User>() {});

                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests a password change for phone. A parsed code of 400 or 401 ends the session instead
     * of reaching the caller.
     */
    public static void changePassword(String phone, final ApiCallbackV2<ChangePasswordData> apiCallback) {

        FormBody formBody = new FormBody.Builder()
                .add("phone", phone)
                .build();

        Request request = new Request.Builder()
                .url(UrlUtils.RIDER_API + "auth/change_password")
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();

        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);

        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final ApiResponseV2<ChangePasswordData> apiResponse = ApiResponseV2.parse(response.body().string(),
                        new TypeToken<ChangePasswordData>() {});

                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            // Session-expiry branch, keyed on the code inside the parsed body, not
                            // the HTTP status. For a body with code 401, the callback is never
                            // called, so a screen waiting on it gets neither onResponse nor
                            // onFailure. Any other code, e.g. 200 or 500, goes to onResponse.
                            if (apiResponse.getCode() == 401 ||
                                    apiResponse.getCode() == 400){
                                // Order matters: stored user and login state are cleared before
                                // LoginActivity starts, so the login screen finds no leftover
                                // session. The application context is used because no Activity is
                                // at hand in this static code.
                                Context context = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(context);
                            }else {
                                apiRequest.getApiCallback().onResponse(apiResponse);
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes the logged-in account. It reads the stored user's uid when the request is built, so
     * a user must be loaded before calling.
     */
    public static void deleteAccount(final ApiCallbackV2<DeleteAccountData> apiCallback) {

        // loadUser() is called on the caller's thread during building, not when the request runs.
        FormBody formBody = new FormBody.Builder()
                .add("uid", UserManager.getInstance().loadUser().getUid())
                .build();

        // The token header here is named "authToken", unlike the "Auth-Token" header in
        // getUserInfo and getEditUser. Each endpoint gets the name written in its own method.
        Request request = new Request.Builder()
                .url(UrlUtils.RIDER_API + "auth/delete_account")
                .addHeader("clientType", "USER")
                .addHeader("authToken", UserManager.getInstance().getAuthToken())
                .post(formBody)
                .build();

        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);

        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final ApiResponseV2<DeleteAccountData> apiResponse = ApiResponseV2.parse(response.body().string(),
                        new TypeToken<DeleteAccountData>() {});

                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            // A 400 or 401 sends the user to login. A successful deletion reaches
                            // the callback, and any local sign-out after it is up to the caller.
                            if (apiResponse.getCode() == 401 ||
                                    apiResponse.getCode() == 400){
                                Context context = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(context);
                            }else {
                                apiRequest.getApiCallback().onResponse(apiResponse);
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the current token to "auth/logout". The phoneNumber argument is not put into the
     * request. The parsed Boolean always reaches the callback, with no 400 or 401 branch.
     */
    public static void authLogput(String phoneNumber, final ApiCallbackV2<Boolean> apiCallback) {
        FormBody formBody = new FormBody.Builder()
                .add("authToken", UserManager.getInstance().getAuthToken())
                .build();

        Request request = new Request.Builder()
                .url(UrlUtils.RIDER_API + "auth/logout")
                .addHeader("authToken", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();

        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);

        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Declared with the raw ApiResponseV2 type, so the Boolean data is unchecked when
                // the callback reads it.
                final ApiResponseV2 apiResponse = ApiResponseV2.parse(response.body().string(),
                        new TypeToken<Boolean>() {});

                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the logged-in user's profile by uid, sending the token as both a form field and the
     * Auth-Token header. A 400 or 401 code here clears the session and reopens login.
     */
    public static void getUserInfo(final ApiCallbackV2<UserInfoData> apiCallback) {
        FormBody formBody = new FormBody.Builder()
                .add("uid", UserManager.getInstance().loadUser().getUid())
                .add("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();
        Request request = new Request.Builder()
                .url(UrlUtils.RIDER_API + "user/get_user_info")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .post(formBody)
                .build();
        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);

        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ApiResponseV2<UserInfoData> apiResponse = ApiResponseV2.parse(response.body().string(),
                        new TypeToken<UserInfoData>() {});

                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            // Same ending-session branch as changePassword, so the caller's
                            // onResponse only sees codes other than 400 and 401.
                            if (apiResponse.getCode() == 401 ||
                                    apiResponse.getCode() == 400){
                                Context context = UserApplication.getApplication();
                                UserManager.getInstance().clearUser();
                                UserManager.getInstance().clearLogin();
                                LoginActivity.startActivityReset(context);
                            }else {
                                apiRequest.getApiCallback().onResponse(apiResponse);
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * 获取会员信息
     */
    public static void getMembershipInfo(final ApiCallbackV2<MembershipInfo> apiCallback) {
        // No .post() is set, so OkHttp sends a GET with only the Auth-Token header and no uid; the
        // server works out the member from the token.
        Request request = new Request.Builder()
                .url(UrlUtils.RIDER_API + "member/get_member")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .build();

        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);

        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() &&
                            apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsed the same way as the other calls. The lambda-based runnables below behave
                // the same as the anonymous Runnable classes used elsewhere.
                final ApiResponseV2<MembershipInfo> apiResponse = ApiResponseV2.parse(response.body().string(), new TypeToken<MembershipInfo>() {
                });
                AppExecutors.getInstance().mainThread(() -> {
                    // Every code reaches the caller, which tells an error from a member by the
                    // code and data. No logout here: the Mine tab asks for this while logged out
                    // too, and the user info call there ends an expired session.
                    if (!apiRequest.isCanceled() &&
                            apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onResponse(apiResponse);

                    }
                });
            }
        });
    }

    /**
     * Updates the profile fields, sending every argument as given. Despite the "get" prefix this
     * is a POST to "user/edit_user", and a 400 or 401 code ends the session.
     */
    public static void getEditUser(String avatar,
                                   String nickname,
                                   String openId,
                                   String status,
                                   final ApiCallbackV2<EditUserData> apiCallback) {

        // The server's "id" field is filled from the stored user's uid, not from an argument, so
        // only the logged-in user's profile is edited.
        FormBody formBody = new FormBody.Builder()
                .add("id", UserManager.getInstance().loadUser().getUid())
                .add("nickname", nickname)
                .add("avatar", avatar)
                .add("openId", openId)
                .add("status", status)
                .build();

        Request request = new Request.Builder()
                .url(UrlUtils.RIDER_API + "user/edit_user")
                .addHeader("Auth-Token", UserManager.getInstance().getAuthToken())
                .addHeader("clientType", "USER")
                .post(formBody)
                .build();

        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);

        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ApiResponseV2<EditUserData> apiResponse = ApiResponseV2.parse(response.body().string(),
                        new TypeToken<EditUserData>() {
                        });

                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            // The callback is skipped on 400 or 401. A caller showing a progress
                            // state must also end it when login restarts.
                            if (apiResponse.getCode() == 401 ||
                                    apiResponse.getCode() == 400) {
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
     * Checks for a newer app build from an outside update service rather than the rider API, as a
     * GET with no auth header. Every parsed response goes straight to the callback.
     */
    public static void checkAppVersion(final ApiCallbackV2<AppVersionInfo> apiCallback) {

        // The full query string is fixed in the URL, so nothing the caller passes changes which
        // app or platform is checked.
        Request request = new Request.Builder()
                .url("https://uc.update-center.example/api/uc/version?appid=YOUR_APP_ID&platform=android")
                .build();

        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);

        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsed with the same ApiResponseV2 wrapper, so the update service's body must
                // match the shape ApiResponseV2.parse expects.
                final ApiResponseV2<AppVersionInfo> apiResponse = ApiResponseV2.parse(response.body().string(),
                        new TypeToken<AppVersionInfo>() {});

                AppExecutors.getInstance().mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!apiRequest.isCanceled() &&
                                apiRequest.getApiCallback() != null) {
                            apiRequest.getApiCallback().onResponse(apiResponse);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads app-wide settings from the UrlUtils.I_PATH base, not RIDER_API, as a GET with no
     * token, so it can run before login.
     */
    public static void getAppConfig(final ApiCallbackV2<AppConfig> apiCallback) {

        Request request = new Request.Builder()
                .url(UrlUtils.I_PATH + "other/get_app_config")
                .build();

        final ApiRequestV2 apiRequest = new ApiRequestV2<>(request, apiCallback);

        HttpClientManager.getInstance().newCall(apiRequest.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() &&
                            apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The result goes only to the callback. Keeping it, for example in the static
                // appConfig field, is left to the caller.
                final ApiResponseV2<AppConfig> apiResponse = ApiResponseV2.parse(response.body().string(),
                        new TypeToken<AppConfig>() {});

                // As in every method here, nothing is delivered once the ApiRequestV2 reports
                // cancelled, and no 400 or 401 handling applies to the config.
                AppExecutors.getInstance().mainThread(() -> {
                    if (!apiRequest.isCanceled() &&
                            apiRequest.getApiCallback() != null) {
                        apiRequest.getApiCallback().onResponse(apiResponse);
                    }
                });
            }
        });
    }

}
