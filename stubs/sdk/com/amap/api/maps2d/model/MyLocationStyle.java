// Stand-in for AMap 2D map's MyLocationStyle (com.amap.api.maps2d.model): how the my-location dot
// would be shown. The stand-in map draws nothing, so it only keeps the settings.
package com.amap.api.maps2d.model;

public class MyLocationStyle {
    private BitmapDescriptor icon;
    private int type;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }
}
