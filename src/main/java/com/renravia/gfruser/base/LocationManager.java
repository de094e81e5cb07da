/*
 * Keeps one shared AMap location client and passes each result to registered listeners.
 * getInstance creates the singleton and calls init until setup has happened. init does nothing
 * without fine-location permission; otherwise it builds a battery-saving client with caching off
 * and starts locating. The SDK callback stores the result, stops locating after a non-null fix,
 * and notifies every listener with the fix or null.
 */
package com.renravia.gfruser.base;

import android.Manifest;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tencent.bugly.crashreport.BuglyLog;
import com.renravia.gfruser.utils.PermissionUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class LocationManager {
    /**
     * Static and set only after setup finishes, so while permission is missing every getInstance
     * call retries init.
     */
    private static boolean initialized;
    private static LocationManager sInstance;

    private AMapLocationClient mLocationClient;
    private AMapLocation location;

    private final ReentrantLock lock = new ReentrantLock();

    private final Set<OnLocationChangedListener> listeners = new HashSet<>();

    private LocationManager() {
    }

    public static synchronized LocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManager();
        }
        if (!initialized) {
            try {
                sInstance.init(context);
            } catch (Exception e) {
                // Setup failures reach getInstance callers as an unchecked RuntimeException
                // wrapping the cause.
                throw new RuntimeException(e);
            }

        }
        return sInstance;
    }

    private void init(Context context) throws Exception {
        if (PermissionUtils.hasPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (!initialized) {
                // Privacy consent is recorded before the client is built, as the AMap SDK expects.
                AMapLocationClient.updatePrivacyAgree(context, true);
                AMapLocationClient.updatePrivacyShow(context, true, true);
                // Using the application context keeps the singleton from holding on to an activity
                // that was passed in.
                mLocationClient = new AMapLocationClient(context.getApplicationContext());
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                // 20000 ms gives each network request 20 seconds; turning the cache off asks for a
                // fresh fix instead of a stored one.
                option.setHttpTimeOut(20000);
                option.setLocationCacheEnable(false);
                mLocationClient.setLocationOption(option);
                mLocationClient.setLocationListener(locationListener);

                // 启动定位
                startLocation();
                initialized = true;
            }
        }

    }

    public void addListener(OnLocationChangedListener listener) {
        // The listeners live in a HashSet, so registering the same listener twice adds it only
        // once.
        listeners.add(listener);
    }

    public void removeListener(OnLocationChangedListener listener) {
        listeners.remove(listener);
    }

    private final AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // 收到定位结果后停止定位
            if (aMapLocation != null) {
                location = aMapLocation;
                BuglyLog.i("LocationManager", "location changed: " + aMapLocation);
                // Stopping here makes each startLocation call end after its first non-null result.
                stopLocation();
            } else {
                // Clears the cached fix, so getLocation returns null until a later result arrives.
                location = null;
            }
            // location or null
            notifyLocationChanged(aMapLocation);
        }
    };

    private void notifyLocationChanged(AMapLocation aMapLocation) {
        for (OnLocationChangedListener listener : listeners) {
            listener.onLocationChanged(aMapLocation);
        }
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        // The client stays null until the permission-gated setup runs, so before that this call
        // does nothing.
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        mLocationClient.stopLocation();

    }

    public AMapLocation getLocation() {
        return location;
    }

    public void updateLocation(AMapLocation location) {
        // Replaces the cached fix without notifying any listener.
        this.location = location;
    }

    public interface OnLocationChangedListener {
        void onLocationChanged(AMapLocation location);
    }


    public static class Location {
        private double latitude;
        private double longitude;

        public Location(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
