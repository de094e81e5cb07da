package com.renravia.gfruser.bean;

/**
 * A video advert (advert/getAdvertResource); id is sent back to advert/getAdvertReward.
 */
public class AdvertisementBean {
    private int id;
    private String url; //视频地址

    public int getId() {
        return id;
    }

    /**
     * The value VideoActivity hands to MediaItem.fromUri.
     */
    public String getUrl() {
        return url;
    }
}
