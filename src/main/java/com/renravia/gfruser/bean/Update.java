package com.renravia.gfruser.bean;

/**
 * A downloadable app version, as used by UpdateManager.
 */
public class Update {
    private String versionName;
    private String apkUrl;

    public String getVersionName() {
        return versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }
}
