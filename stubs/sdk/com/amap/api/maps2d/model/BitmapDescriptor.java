// Stand-in for AMap 2D map's BitmapDescriptor (com.amap.api.maps2d.model): an icon, kept as its
// drawable resource id since the stand-in map draws nothing.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
