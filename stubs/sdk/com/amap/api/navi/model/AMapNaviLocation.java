// Stand-in for AMap navi's AMapNaviLocation (com.amap.api.navi.model): the position during a drive.
// The stand-in navigation never drives, so it never makes one; the class exists for
// INaviInfoCallback.onLocationChange.
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
