// Stand-in for the AMap location SDK's AMapLocationClientOption (device location is not rebuilt):
// the settings the app passes; the stand-in client asks the platform the same way for each.
package com.amap.api.location;

public class AMapLocationClientOption {
    private AMapLocationMode locationMode = AMapLocationMode.Battery_Saving;
    private long httpTimeOut = 30000;
    private boolean locationCacheEnable = true;

    /**
     * Only one mode here; the real enum has three.
     */
    public enum AMapLocationMode {
        Battery_Saving
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long timeOut) {
        httpTimeOut = timeOut;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        locationCacheEnable = enable;
        return this;
    }
}
