package com.renravia.gfruser.bean;

/**
 * The user's profile (user/get_user_info).
 */
public class UserInfoData {
    private int id;
    private String phone;
    private String nickname;
    private String avatar;
    private int status;
    private String openId;

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getStatus() {
        return status;
    }

    public String getOpenId() {
        return openId;
    }
}
