/*
 * Lazily builds one shared Gson on the first call, and the method is synchronized so that
 * concurrent callers all get that same instance.
 */
package com.renravia.gfruser.manager;

import com.google.gson.Gson;

public class GsonManager {

    private static Gson mGson;

    private GsonManager() {
    }

    public static synchronized Gson getInstance() {
        if (mGson == null) {
            mGson = new Gson();
        }

        return mGson;
    }

}
