// Stand-in for AMap 2D map's CameraUpdate (com.amap.api.maps2d): a change of the camera's centre
// or zoom, applied by AMap.moveCamera.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
