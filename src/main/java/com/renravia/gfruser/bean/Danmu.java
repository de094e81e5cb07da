package com.renravia.gfruser.bean;

/**
 * A barrage message of a live room (live/barrage).
 */
public class Danmu {
    /**
     * uid and createTime stay as the Strings received. Nothing here parses them.
     */
    private String uid;
    private String createTime;
    private String remark;

    public String getUid() {
        return uid;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRemark() {
        return remark;
    }
}
