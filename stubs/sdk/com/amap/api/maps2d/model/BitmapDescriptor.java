// Stand-in for AMap 2D map's BitmapDescriptor (com.amap.api.maps2d.model): an icon, which the
// stand-in map never draws.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
