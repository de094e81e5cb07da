/*
 * Lazily created singleton that holds the DownloadManager id of the APK download.
 */
package com.renravia.gfruser.utils;

/**
 * 进程内共享的应用状态：正在下载的安装包的 DownloadManager id
 */
public class AppManager {

    private static AppManager sAppManager;

    /**
     * -1 means no download; DownloadReceiver ignores a broadcast whose id is -1 or differs from
     * this value.
     */
    private long downloadApkId = -1L;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (sAppManager == null) {
            sAppManager = new AppManager();
        }
        return sAppManager;
    }

    public void setDownloadApkId(long downloadApkId) {
        this.downloadApkId = downloadApkId;
    }

    public long getDownloadApkId() {
        return downloadApkId;
    }
}
