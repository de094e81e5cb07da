/*
 * Room entity for RiderTable, keyed by uid, whose auth token can be replaced after the object is
 * created.
 */
package com.renravia.gfruser.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 登录用户（auth/sms_login 返回的 data），由 UserManager 以 JSON 保存
 */
@Entity(tableName = "RiderTable")
public class User {

    @PrimaryKey
    @NonNull
    private String uid;
    private String authToken;

    public String getUid() {
        return uid;
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * Only the token has a setter in this class; uid keeps whatever value it was first given.
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
