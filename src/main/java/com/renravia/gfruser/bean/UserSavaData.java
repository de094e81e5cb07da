/*
 * Holds six user strings: id, phone, nickname, avatar, status and open id. The constructor sets
 * all of them at once, and each one can also be set on its own through its setter.
 */
package com.renravia.gfruser.bean;

public class UserSavaData {
        /**
         * The fields are package-private and capitalised, so the setters assign them without this
         * because the parameter names differ in case.
         */
        String UserId;
        String UserPhone;
        String UserNickname;
        String UserAvatar;
        String UserStatus;
        String UserOpenId;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserPhone() {
        return UserPhone;
    }

    public void setUserPhone(String userPhone) {
        UserPhone = userPhone;
    }

    public String getUserNickname() {
        return UserNickname;
    }

    public void setUserNickname(String userNickname) {
        UserNickname = userNickname;
    }

    public String getUserAvatar() {
        return UserAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        UserAvatar = userAvatar;
    }

    public String getUserStatus() {
        return UserStatus;
    }

    public void setUserStatus(String userStatus) {
        UserStatus = userStatus;
    }

    public String getUserOpenId() {
        return UserOpenId;
    }

    public void setUserOpenId(String userOpenId) {
        UserOpenId = userOpenId;
    }

    /**
     * This is the only constructor, so every instance needs all six values. All six are strings,
     * so swapping two arguments still compiles but stores them in the wrong fields.
     */
    public UserSavaData(String userId, String userPhone, String userNickname, String userAvatar, String userStatus, String userOpenId) {
        UserId = userId;
        UserPhone = userPhone;
        UserNickname = userNickname;
        UserAvatar = userAvatar;
        UserStatus = userStatus;
        UserOpenId = userOpenId;
    }
}
