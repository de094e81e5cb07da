/*
 * Keeps the signed-in user and its tokens in a private preferences file, and caches each value in
 * memory after the first read. init must be called with a Context before any instance method,
 * because preferences is static and starts out null. saveUser writes the user as JSON through the
 * shared Gson and then stores its tokens. loadUser and the token getters fall back to preferences
 * when the in-memory copy is empty, and clearUser blanks both the cache and storage.
 */
package com.renravia.gfruser.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renravia.gfruser.model.User;

public class UserManager {

    private static final String PREFERENCES_NAME = "user";
    private static final String KEY_User_JSON = "user-json";
    private static final String KEY_User_AUTH_TOKEN = "user-auth-token";
    private static final String KEY_User_LOGIN_TOKEN = "user-login-token";
    private static final String KEY_User_LATITUDE = "user-latitude";
    private static final String KEY_User_LONGITUDE = "user-longitude";
    private static final String KEY_HAS_LOGIN = "has-login";

    /**
     * The single shared instance holds the cached fields below, while preferences is static and is
     * set only by init.
     */
    private static UserManager sInstance;
    private static SharedPreferences preferences;
    private User user;
    private String mAuthToken;
    private String mLoginToken;
    private String mLatitude;
    private String mLongitude;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gson returns null for null input, so callers must be ready for a null User.
     */
    public static User parse(String json) {
        User user = GsonManager.getInstance().fromJson(json, User.class);
        if (user != null && TextUtils.isEmpty(user.getAuthToken()) && !TextUtils.isEmpty(user.getAuthToken())) {
            user.setAuthToken(user.getAuthToken());
        }

        return user;
    }

    public synchronized static UserManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserManager();
        }

        return sInstance;
    }

    public User loadUser() {
        // Storage is read only while nothing is cached, so a user that is already loaded is reused
        // without parsing again.
        if (user == null && preferences.contains(KEY_User_JSON)) {
            user = parse(preferences.getString(KEY_User_JSON, ""));
        }

        return user;
    }

    public void saveUser(User user) {
        this.user = user;

        // apply writes in the background, while clearUser and the login flag use commit, which
        // blocks until the data is written.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_User_JSON, GsonManager.getInstance().toJson(user));
        editor.apply();

        // Both token calls return early when the user or its auth token is empty, which leaves
        // earlier tokens in place.
        saveAuthToken(user);
        saveLoginToken(user);
    }

    public void clearUser() {
        this.user = null;
        // Set to empty strings rather than null, so the getters' isEmpty check falls back to
        // preferences, which are blanked below as well.
        this.mAuthToken = "";
        this.mLoginToken = "";

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_User_JSON, "");
        editor.putString(KEY_User_AUTH_TOKEN, "");
        editor.putString(KEY_User_LOGIN_TOKEN, "");
        editor.putString(KEY_User_LATITUDE, "");
        editor.putString(KEY_User_LONGITUDE, "");
        editor.commit();
    }

    public void saveAuthToken(User user) {

        if (user == null || TextUtils.isEmpty(user.getAuthToken())) {
            return;
        }

        mAuthToken = user.getAuthToken();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_User_AUTH_TOKEN, user.getAuthToken());
        editor.apply();

    }

    public String getAuthToken() {
        // An empty cache triggers a read from preferences, so a token saved in an earlier run of
        // the app is found after a restart.
        if (TextUtils.isEmpty(mAuthToken)) {
            mAuthToken = preferences.getString(KEY_User_AUTH_TOKEN, "");
        }
        return mAuthToken;
    }

    public void saveLoginToken(User user) {
        if (user == null || TextUtils.isEmpty(user.getAuthToken())) {
            return;
        }

        mLoginToken = user.getAuthToken();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_User_LOGIN_TOKEN, user.getAuthToken());
        editor.apply();

    }

    public String getLoginToken() {
        if (TextUtils.isEmpty(mLoginToken)) {
            mLoginToken = preferences.getString(KEY_User_LOGIN_TOKEN, "");
        }
        return mLoginToken;
    }

    public String getLatitude() {
        if (TextUtils.isEmpty(mLatitude)) {
            mLatitude = preferences.getString(KEY_User_LATITUDE, "");
        }
        return mLatitude;
    }

    public String getLongitude() {
        if (TextUtils.isEmpty(mLongitude)) {
            mLongitude = preferences.getString(KEY_User_LONGITUDE, "");
        }
        return mLongitude;
    }

    public boolean hasLogin() {
        User user = loadUser();
        // Login is judged by the stored user having a uid, not by the has-login flag that
        // doneLogin writes.
        return user != null && user.getUid() != null;
    }

    public void doneLogin() {
        SharedPreferences.Editor editor = preferences.edit();
        // commit writes synchronously, so the flag is on disk by the time this returns.
        editor.putBoolean(KEY_HAS_LOGIN, true);
        editor.commit();
    }

    public void clearLogin() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_HAS_LOGIN, false);
        editor.commit();
    }

}
