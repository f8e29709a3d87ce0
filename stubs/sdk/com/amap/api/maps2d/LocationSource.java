// Stand-in for AMap 2D map's LocationSource (com.amap.api.maps2d): the app feeds positions to the
// map's my-location layer through it.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
