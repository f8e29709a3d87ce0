/*
 * Supplies AMap with a custom info window for any marker. getInfoWindow builds the whole window:
 * it fills the name from the marker's snippet and wires the navigate button to the registered
 * listener. The listener is read at click time, so it may be set after the window was built.
 */
package com.ixnevan.youyoucar.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.ixnevan.youyoucar.R;

/**
 * Info window of a map marker: the place name (the marker's snippet) and a "navigate" button
 * that reports the marker to the OnClickListener.
 */
public class MapLocWindowAdapter implements AMap.InfoWindowAdapter {

    public interface OnClickListener {
        void onClick(View view, Marker marker);
    }

    private Context context;
    private OnClickListener onClickListener;

    public MapLocWindowAdapter(Context context) {
        this.context = context;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // Inflated with no parent, since the map and not a view group shows the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.map_info_window, null);
        ((TextView) view.findViewById(R.id.map_info_name)).setText(marker.getSnippet());
        // A new click listener on each call captures this marker, so every window reports the
        // marker it was opened for, not the last one built.
        view.findViewById(R.id.map_info_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v, marker);
                }
            }
        });
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow supplies the whole window.
        return null;
    }
}
