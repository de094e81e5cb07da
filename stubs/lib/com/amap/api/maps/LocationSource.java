// Stand-in for the AMap map SDK's LocationSource (the map renderer is not rebuilt): a supplier of
// the "my location" point.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
