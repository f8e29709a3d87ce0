// Stand-in for AMap 2D map's MyLocationStyle (com.amap.api.maps2d.model): how the my-location dot
// would be shown. The stand-in map draws nothing, so the settings change nothing.
package com.amap.api.maps2d.model;

public class MyLocationStyle {

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }
}
