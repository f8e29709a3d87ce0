// Stand-in for AMap 2D map's UiSettings (com.amap.api.maps2d). The stand-in map shows no controls
// and takes only taps, so these settings are only kept.
package com.amap.api.maps2d;

public class UiSettings {
    private boolean zoomControlsEnabled;
    private boolean allGesturesEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
