// Stand-in for the AMap location SDK's AMapLocationListener (device location is not rebuilt).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
