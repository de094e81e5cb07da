package com.renravia.gfruser.bean;

/**
 * The latest app version (update check); force 1 means the update is required.
 */
public class AppVersionInfo {
    /**
     * Kept as a String, so any numeric comparison needs parsing first.
     */
    private String versionCode;
    private String updateMsg;
    private String downloadUrl;
    private int force;

    public String getVersionCode() {
        return versionCode;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * 1 means required. Any other value leaves the update optional.
     */
    public int getForce() {
        return force;
    }
}
