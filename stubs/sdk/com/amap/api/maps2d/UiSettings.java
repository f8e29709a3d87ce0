// Stand-in for AMap 2D map's UiSettings (com.amap.api.maps2d). The stand-in map shows no controls
// and takes only taps, so these settings change nothing.
package com.amap.api.maps2d;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
