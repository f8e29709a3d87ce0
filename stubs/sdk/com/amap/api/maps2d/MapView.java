// Stand-in for AMap 2D map's MapView (com.amap.api.maps2d): a plain FrameLayout holding the
// stand-in AMap. It draws no map and makes no network calls; its only children are open info
// windows, laid out over their marker, and taps on it go to the map.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    // Nothing is drawn, loaded or cached, so the lifecycle calls have nothing to start, pause or save.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View window = map.infoWindow;
        if (window != null) {
            PointF p = map.toScreen(map.infoWindowMarker.getPosition());
            int x = Math.round(p.x) - window.getMeasuredWidth() / 2;
            int y = Math.round(p.y) - window.getMeasuredHeight();
            window.layout(x, y, x + window.getMeasuredWidth(), y + window.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.onTap(event.getX(), event.getY());
        }
        return true;
    }
}
