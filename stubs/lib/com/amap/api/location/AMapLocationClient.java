// Stand-in for the AMap location SDK's AMapLocationClient (device location is not rebuilt). It asks
// the platform's LocationManager: startLocation reports the newest last known GPS/network fix to
// the listener on the main looper, or, when there is none, every fix the platform delivers until
// stopLocation. Privacy consent is handed on to the AMap search SDK, which shares it with this one.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.ServiceSettings;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static boolean privacyAgreed;
    private static boolean privacyShown;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private final LocationListener updates = this::report;

    /** Throws when the user's privacy consent has not been reported first. */
    public AMapLocationClient(Context context) throws Exception {
        if (!privacyAgreed || !privacyShown) {
            throw new Exception("updatePrivacyShow and updatePrivacyAgree must be called first");
        }
        this.context = context;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
        ServiceSettings.updatePrivacyAgree(context, isAgree);
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
        ServiceSettings.updatePrivacyShow(context, isContains, isShow);
    }

    /**
     * The option is only stored and never read here, unlike the real client, which locates as the
     * option says.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("MissingPermission")
    public void startLocation() {
        LocationManager platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (platform == null) {
            return;
        }
        started = true;
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location last = platform.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        if (newest != null) {
            Location fix = newest;
            mainHandler.post(() -> report(fix));
            return;
        }
        for (String provider : PROVIDERS) {
            if (platform.getAllProviders().contains(provider)) {
                platform.requestLocationUpdates(provider, 2000, 0, updates, Looper.getMainLooper());
            }
        }
    }

    public void stopLocation() {
        started = false;
        LocationManager platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (platform != null) {
            platform.removeUpdates(updates);
        }
    }

    private void report(Location location) {
        if (started && listener != null) {
            listener.onLocationChanged(new AMapLocation(location));
        }
    }
}
