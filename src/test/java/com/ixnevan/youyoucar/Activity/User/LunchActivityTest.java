package com.ixnevan.youyoucar.Activity.User;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.UUApplication;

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
     * The launcher opens the full-screen splash of the app (UUApplication); its first step
     * asks for the runtime permissions (not granted here, so no server call follows).
     */
    @Test
    public void launcherShowsSplashAfterAppStart() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof UUApplication);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LunchActivity.class.getName(), launch.getComponent().getClassName());
        LunchActivity activity = Robolectric.buildActivity(LunchActivity.class, launch).setup().get();

        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout (under the title bar's content) holds one view, the app's name; it has no id.
        ViewGroup splash = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.lib_title_content)).getChildAt(0);
        assertEquals(app.getString(R.string.app_name), ((TextView) splash.getChildAt(0)).getText().toString());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)));
    }
}
