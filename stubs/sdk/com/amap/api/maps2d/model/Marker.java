// Stand-in for AMap 2D map's Marker (com.amap.api.maps2d.model): a marker kept by the stand-in AMap.
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

public class Marker {
    private final AMap map;
    private final MarkerOptions options;

    /** Made by AMap.addMarker. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }
}
