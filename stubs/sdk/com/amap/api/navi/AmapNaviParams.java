// Stand-in for AMap navi's AmapNaviParams (com.amap.api.navi): the route asked for. The app asks
// only from the current position (start and ways null), so only the end is kept; DRIVER is the
// only way of travel there is.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
    final Poi end;

    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType type) {
        this.end = end;
    }
}
