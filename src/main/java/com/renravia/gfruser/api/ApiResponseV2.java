package com.renravia.gfruser.api;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.renravia.gfruser.manager.GsonManager;

/**
 * The JSON envelope every API call answers with: {code, msg, data, success}. code 200 is success;
 * 400 and 401 mean the session has expired. A body that can't be read gives code -1.
 */
public class ApiResponseV2<T> {
    private int code;
    private String msg;
    private T data;
    private boolean success;

    /**
     * Gson builds instances through this no-argument constructor and then fills the fields.
     */
    private ApiResponseV2() {
    }

    private ApiResponseV2(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Parses json into an envelope whose data has the type of typeToken. Never returns null.
     */
    public static <T> ApiResponseV2<T> parse(String json, TypeToken<T> typeToken) {
        ApiResponseV2<T> response = null;
        try {
            // getParameterized builds the full ApiResponseV2<T> type. Without it Gson would fill
            // data with generic maps instead of T.
            response = GsonManager.getInstance().fromJson(json,
                    TypeToken.getParameterized(ApiResponseV2.class, typeToken.getType()).getType());
        } catch (JsonParseException e) {
            // falls through to the -1 answer below
        }
        // An empty body lands here too, because Gson returns null for it rather than throwing.
        return response != null ? response : new ApiResponseV2<>(-1, "数据解析失败");
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }
}
