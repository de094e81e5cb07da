/*
 * Holds one live room's id, status code, banner image and pull stream URL. No field has a setter,
 * so an instance cannot be changed through this class once built.
 */
package com.renravia.gfruser.bean;

/**
 * A live room (live/index); status 0 means not live.
 */
public class LiveRoom {
    private int id;
    private int status;
    private String banner;
    private String pullUrl;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getBanner() {
        return banner;
    }

    public String getPullUrl() {
        return pullUrl;
    }
}
