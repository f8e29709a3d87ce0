// Stand-in for AMap navi's AmapNaviParams (com.amap.api.navi): the route asked for. A null start
// means the current position; DRIVER is the only way of travel there is.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
    final Poi start;
    final List<Poi> ways;
    final Poi end;

    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType type) {
        this.start = start;
        this.ways = ways;
        this.end = end;
    }
}
