// Stand-in for the AMap location SDK's AMapLocation (device location is not rebuilt): a platform
// Location as the device reported it. The area-of-interest name, which AMap's servers would add,
// is read from the location's extras under "aoiName".
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }

    public String getAoiName() {
        return getExtras() == null ? "" : getExtras().getString("aoiName", "");
    }
}
