// Stand-in for AMap navi's AmapNaviType (com.amap.api.navi): the way of travel.
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
