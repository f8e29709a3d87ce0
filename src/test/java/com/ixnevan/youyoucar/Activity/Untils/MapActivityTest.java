/*
 * Tests the map screens opened from the Tools tab, with locations given through the
 * `amap.location` system property before each login; one test sets none, so the fix fails.
 * `openMap` denies location first, so the screen must request it, and `answer` then feeds back the
 * user's choice. It calls the screen's permission callback directly and idles the main looper so
 * location and search results arrive. The assertions cover the markers on screen at different
 * camera positions, the info window's navigation speech, and the toasts for denial, an empty
 * search and a failed fix.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.AppTestSupport;
import com.ixnevan.youyoucar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest extends AppTestSupport {
    /**
     * Only coarse location is involved, and `openMap` asserts it is the permission the screen asks
     * for.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};

    /** Opens a tile of the Tools tab while the location permission is not yet given; the map asks for it. */
    private static MapActivity openMap(MainActivity main, int tile) {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        main.findViewById(R.id.tab4).performClick();
        // Idles so the Tools tab's content exists before its tile is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(tile).performClick();
        MapActivity map = AppTestSupport.next(main, MapActivity.class);
        assertEquals(LOCATION[0], shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        return map;
    }

    private static void answer(MapActivity map, int result) {
        // Grants the permission in the app's shadow before the callback, so any check the screen
        // makes afterwards agrees with the answer.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        }
        map.onRequestPermissionsResult(14478, LOCATION, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stationsNearbyAreMarkedAndTheirWindowStartsSpokenNavigation() {
        System.setProperty("amap.location", "32.045,118.79,025,江苏省"); // at the 新街口 station
        MapActivity map = openMap(AppTestSupport.startLoggedIn(server, "13800138010"), R.id.until3);
        assertEquals("中国石油", ((TextView) map.findViewById(R.id.lib_title_center)).getText().toString());
        answer(map, PackageManager.PERMISSION_GRANTED);

        MapView mapView = map.findViewById(R.id.map);
        AMap aMap = mapView.getMap();
        // At zoom 12 both stations around the fix are on screen. Moving the camera away leaves
        // none, and the title's right button returns to the current position.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(12)); // the user zooms out: both stations within 10 km
        assertEquals(2, aMap.getMapScreenMarkers().size());
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.91, 116.40)));
        assertEquals(0, aMap.getMapScreenMarkers().size());
        map.findViewById(R.id.lib_title_right).performClick(); // 当前位置
        assertEquals(2, aMap.getMapScreenMarkers().size());

        long now = SystemClock.uptimeMillis();
        // A tap released at the map's center, where the fix and the first station coincide, opens
        // that station's info window.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
        assertEquals("中国石油 新街口加油站", ((TextView) mapView.findViewById(R.id.map_info_name)).getText().toString());
        mapView.findViewById(R.id.map_info_nav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        // The navigation button speaks a sentence that ends with the station's name and
        // coordinates.
        assertTrue(spoken, spoken.endsWith("前往中国石油(32.045,118.79)"));
    }

    @Test
    public void deniedPermissionAndEmptySearchAreToldToTheUser() {
        System.setProperty("amap.location", "39.91,116.40,010,北京市"); // no Sinopec station here
        MainActivity main = AppTestSupport.startLoggedIn(server, "13800138011");
        // The same user opens the map twice: first denied, which raises the permission toast, then
        // granted at a position whose search finds nothing.
        answer(openMap(main, R.id.until4), PackageManager.PERMISSION_DENIED);
        assertEquals("无法获得定位权限！", ShadowToast.getTextOfLatestToast());

        answer(openMap(main, R.id.until4), PackageManager.PERMISSION_GRANTED);
        assertEquals("附近没有中国石化!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locatingDialogStaysUntilTheFixAndClosesWhenItFails() {
        // No position set: the fix fails.
        MapActivity map = openMap(AppTestSupport.startLoggedIn(server, "13800138012"), R.id.until3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        map.onRequestPermissionsResult(14478, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        // Captured before the looper runs: the locating dialog is shown while the fix is pending
        // and is dismissed once it fails.
        Dialog locating = ShadowDialog.getLatestDialog();
        assertTrue("still locating", locating.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("定位失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(locating.isShowing());
    }
}
