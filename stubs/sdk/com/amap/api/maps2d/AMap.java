// Stand-in for AMap 2D map's AMap (com.amap.api.maps2d): the map behind a MapView. It keeps its
// camera, markers, my-location layer and open info window, and draws nothing. A tap on the MapView
// goes to the marker under it, else to the map (web-Mercator projection around the camera).
package com.amap.api.maps2d;

import android.graphics.PointF;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;
    /** Pixels across the whole world at zoom 0. */
    private static final int WORLD_SIZE = 256;
    /** How far from a marker's point a tap still hits it. */
    private static final int MARKER_REACH_DP = 24;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 10f;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LocationSource locationSource;
    private Location myLocation;
    Marker infoWindowMarker;
    View infoWindow;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        mapView.requestLayout();
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** The markers whose point lies inside the view at the current camera. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> onScreen = new ArrayList<>();
        for (Marker marker : markers) {
            PointF p = toScreen(marker.getPosition());
            if (p.x >= 0 && p.x <= mapView.getWidth() && p.y >= 0 && p.y <= mapView.getHeight()) {
                onScreen.add(marker);
            }
        }
        return onScreen;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** The stand-in draws no my-location dot. */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    /**
     * On: activates the location source; the map keeps each position it reports and centres on the
     * first. Off: deactivates it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) {
            return;
        }
        if (!enabled) {
            locationSource.deactivate();
            return;
        }
        myLocation = null;
        locationSource.activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (myLocation == null) {
                    moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                }
                myLocation = location;
            }
        });
    }

    /** For Marker.hideInfoWindow. */
    public void hideInfoWindow(Marker marker) {
        if (infoWindow != null && marker == infoWindowMarker) {
            mapView.removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
    }

    /** Opens the adapter's window for the marker in place of any open one; MapView places it over the marker. */
    void showInfoWindow(Marker marker) {
        hideInfoWindow(infoWindowMarker);
        if (infoWindowAdapter == null) {
            return;
        }
        View view = infoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view != null) {
            infoWindowMarker = marker;
            infoWindow = view;
            mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** A tap at view coordinates: the top marker within reach gets it (default: its info window), else the map. */
    void onTap(float x, float y) {
        float reach = MARKER_REACH_DP * mapView.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF p = toScreen(marker.getPosition());
            if (Math.abs(p.x - x) <= reach && Math.abs(p.y - y) <= reach) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                }
                return;
            }
        }
        if (onMapClickListener != null) {
            double scale = WORLD_SIZE * Math.pow(2, zoom);
            double wx = worldX(target.longitude) + (x - mapView.getWidth() / 2f) / scale;
            double wy = worldY(target.latitude) + (y - mapView.getHeight() / 2f) / scale;
            onMapClickListener.onMapClick(new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))),
                    wx * 360 - 180));
        }
    }

    PointF toScreen(LatLng latLng) {
        double scale = WORLD_SIZE * Math.pow(2, zoom);
        return new PointF((float) ((worldX(latLng.longitude) - worldX(target.longitude)) * scale + mapView.getWidth() / 2f),
                (float) ((worldY(latLng.latitude) - worldY(target.latitude)) * scale + mapView.getHeight() / 2f));
    }

    // Web-Mercator position as a fraction of the world: x from the west, y from the north.
    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public interface OnMarkerClickListener {
        /** True when the click was handled; false lets the map open the marker's info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
