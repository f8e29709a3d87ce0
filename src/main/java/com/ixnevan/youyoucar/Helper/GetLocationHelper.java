/*
 * Wraps one AMapLocationClient per start/stop cycle. start() creates the client on first use, with
 * a listener that routes every callback into onLocation. onLocation filters out errors, records
 * each good fix in memory, in lastProvince and in SharedPreferences, and then notifies the
 * listener. The succeeded flag, reset by each start(), tells whether a result is the first of the
 * cycle. The listener must be set before start(), because onLocation calls it without a null
 * check.
 */
package com.ixnevan.youyoucar.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;

/**
 * Locates the device with AMap location until stop(). Every fix goes to onChange; the first good
 * fix after start() also to locationSucceed. Each good fix sets lastProvince and is saved, for
 * getLastSavedLocation.
 */
public class GetLocationHelper {
    private static final String SAVE_FILE = "GetLocationHelper";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    /**
     * Province of the last good fix, e.g. "江苏省"; null before any.
     */
    public static String lastProvince;

    private final Context context;
    private AMapLocationClient locationClient;
    private AMapLocation aMapLocation;
    private onLocationSucceed onLocationSucceed;
    private boolean succeeded;

    public GetLocationHelper(Context context) {
        // The application context is kept, so the client and the preferences are tied to the
        // application, not to the caller's context.
        this.context = context.getApplicationContext();
    }

    /**
     * The saved position of the last good fix (also from earlier runs), or null when there is none.
     */
    public static LatLng getLastSavedLocation(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SAVE_FILE, Context.MODE_PRIVATE);
        // Only the latitude key is checked: onLocation writes both keys in one edit, so if one is
        // present the other is too.
        if (!preferences.contains(LATITUDE)) {
            return null;
        }
        // Coordinates are saved as String.valueOf(double), e.g. "31.2304", and parseDouble reads
        // them back to the same double.
        return new LatLng(Double.parseDouble(preferences.getString(LATITUDE, null)),
                Double.parseDouble(preferences.getString(LONGITUDE, null)));
    }

    public void setOnLocationSucceed(onLocationSucceed onLocationSucceed) {
        this.onLocationSucceed = onLocationSucceed;
    }

    public void start() {
        succeeded = false;
        // A client kept from an earlier start() without stop() is reused. A second start() then
        // only resets succeeded and restarts locating, so locationSucceed can fire again.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    onLocation(location);
                }
            });
        }
        locationClient.startLocation();
    }

    public void stop() {
        if (locationClient != null) {
            locationClient.stopLocation();
            // onDestroy frees the client, so the field is cleared and the next start() builds a
            // fresh one instead of reusing a destroyed instance.
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    private void onLocation(AMapLocation location) {
        // A null location or a non-zero error code counts as failure. locationFail is reported
        // only while this cycle has had no good fix, so errors after the first success are dropped
        // silently.
        if (location == null || location.getErrorCode() != 0) {
            if (!succeeded) {
                onLocationSucceed.locationFail();
            }
            return;
        }
        aMapLocation = location;
        lastProvince = location.getProvince();
        // apply() writes in the background; getLastSavedLocation reads the same file and returns
        // these values on later runs too.
        context.getSharedPreferences(SAVE_FILE, Context.MODE_PRIVATE).edit()
                .putString(LATITUDE, String.valueOf(location.getLatitude()))
                .putString(LONGITUDE, String.valueOf(location.getLongitude()))
                .apply();
        // onChange comes before locationSucceed, so on the first fix the listener already has the
        // location when it is told of success.
        onLocationSucceed.onChange(location);
        if (!succeeded) {
            succeeded = true;
            onLocationSucceed.locationSucceed();
        }
    }

    public AMapLocation getaMapLocation() {
        return aMapLocation;
    }

    public interface onLocationSucceed {
        void locationSucceed();

        void locationFail();

        void onChange(AMapLocation aMapLocation);
    }
}
