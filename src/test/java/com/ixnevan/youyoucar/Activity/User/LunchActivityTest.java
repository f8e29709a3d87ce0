package com.ixnevan.youyoucar.Activity.User;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.UUApplication;
import com.torveria.lzclib.Data.SaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LunchActivityTest {

    /**
     * The launcher opens the full-screen splash once the app has set up the lib; its first step
     * asks for the runtime permissions (not granted here, so no server call follows).
     */
    @Test
    public void launcherShowsSplashAfterAppStart() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof UUApplication);
        assertTrue(Fresco.hasBeenInitialized());
        assertEquals(app, SaveData.applicationContext);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LunchActivity.class.getName(), launch.getComponent().getClassName());
        LunchActivity activity = Robolectric.buildActivity(LunchActivity.class, launch).setup().get();

        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(showsText(activity.getWindow().getDecorView(), app.getString(R.string.app_name)));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)));
    }

    private static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
