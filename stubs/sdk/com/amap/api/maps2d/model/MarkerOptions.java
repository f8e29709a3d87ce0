// Stand-in for AMap 2D map's MarkerOptions (com.amap.api.maps2d.model).
package com.amap.api.maps2d.model;

public class MarkerOptions {
    LatLng position;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** The stand-in's markers show no title. */
    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
