// Stand-in for AMap navi's AmapNaviPage (com.amap.api.navi), whose route page plans routes on a
// remote service. No page opens and no route is planned here: showRouteActivity reports the route it
// was asked for (from the current position) as the navigation text, e.g.
// "驾车从我的位置前往中国石油(32.045,118.79)", on the main thread.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.Poi;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, final INaviInfoCallback callback) {
        Poi end = params.end;
        final String route = "驾车从我的位置前往" + end.getName() + "(" + end.getCoordinate().latitude + ","
                + end.getCoordinate().longitude + ")";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onGetNavigationText(route);
            }
        });
    }
}
