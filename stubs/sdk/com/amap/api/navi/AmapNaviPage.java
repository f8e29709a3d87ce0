// Stand-in for AMap navi's AmapNaviPage (com.amap.api.navi), whose route page plans routes on a
// remote service. No page opens and no route is planned here: showRouteActivity reports the route it
// was asked for as the navigation text, e.g. "驾车从我的位置途经甲前往中国石油(32.045,118.79)",
// on the main thread.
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
        StringBuilder text = new StringBuilder("驾车从").append(params.start == null ? "我的位置" : describe(params.start));
        if (params.ways != null) {
            for (Poi way : params.ways) {
                text.append("途经").append(describe(way));
            }
        }
        final String route = text.append("前往").append(describe(params.end)).toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onGetNavigationText(route);
            }
        });
    }

    private static String describe(Poi poi) {
        return poi.getName() + "(" + poi.getCoordinate().latitude + "," + poi.getCoordinate().longitude + ")";
    }
}
