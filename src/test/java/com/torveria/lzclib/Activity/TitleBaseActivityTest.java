/*
 * Robolectric tests of TitleBaseActivity, run through BarActivity, a subclass that sets the title
 * state and then places its own TextView as content. The first test checks four things: the title
 * bar starts hidden, the content is placed inside the lib_title_content view, successive bindTitle
 * calls change the bar's texts and visibilities, and the left button finishes the activity. The
 * second test checks that requestPermission asks the system only for permissions not yet granted.
 * It also checks that the PermissionHelper.CallBack is answered only once
 * onRequestPermissionsResult arrives, through fail with the missing ones or through succeed.
 */
package com.torveria.lzclib.Activity;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torveria.lzclib.Helper.PermissionHelper;
import com.torveria.lzclib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test here runs on a fixed 360×640 dp xhdpi device configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TitleBaseActivityTest {

    /** A screen as the app writes them: state, own layout, then bindTitle. */
    public static class BarActivity extends TitleBaseActivity {
        /**
         * Kept so the first test can check which view group the content ended up in.
         */
        TextView content;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs before setContentView, so the content view given next is the one the test later
            // finds inside lib_title_content.
            setTitleState();
            content = new TextView(this);
            content.setText("content");
            setContentView(content);
        }
    }

    @Test
    public void bindTitleShowsBarAboveContentAndBackFinishes() throws Exception {
        // setup() drives the activity through create, start and resume, so onCreate above has
        // already run.
        BarActivity activity = Robolectric.buildActivity(BarActivity.class).setup().get();
        View bar = activity.findViewById(R.id.lib_title_bar);
        // Before any bindTitle call the bar is GONE, not just invisible.
        assertEquals(View.GONE, bar.getVisibility());
        assertSame(activity.findViewById(R.id.lib_title_content), activity.content.getParent());

        // With true, a title and a right-side text, the bar becomes visible and both texts are
        // shown.
        activity.bindTitle(true, "标题", "完成");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("标题", activity.title.getText().toString());
        assertEquals("完成", activity.title_text.getText().toString());
        assertEquals(View.VISIBLE, activity.title_text.getVisibility());

        // Passing false hides the left button as INVISIBLE, so it keeps its layout space, while -1
        // in place of a right text hides that text as GONE.
        activity.bindTitle(false, "商城", -1);
        assertEquals(View.INVISIBLE, activity.left.getVisibility());
        assertEquals(View.GONE, activity.title_text.getVisibility());

        // performClick runs the click listener even on an invisible view, so the back action is
        // still checked after the previous call hid the button.
        activity.left.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestPermissionAsksForMissingOnesAndAnswersCallBack() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application's shadow before the activity is built, so
        // READ_EXTERNAL_STORAGE already counts as held when the request is made.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        BarActivity activity = Robolectric.buildActivity(BarActivity.class).setup().get();
        // A one-element array lets the anonymous callback store its answer: null means no answer
        // yet, an empty array means succeed, anything else is the fail list.
        final String[][] answer = new String[1][];
        PermissionHelper.CallBack callBack = new PermissionHelper.CallBack() {
            @Override
            public void succeed() {
                answer[0] = new String[0];
            }

            @Override
            public void fail(String[] missPermission) {
                answer[0] = missPermission;
            }
        };
        // Of the two permissions only CAMERA is missing, so the assertions below expect exactly
        // that one in the system request.
        activity.requestPermission(11225, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, callBack);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(11225, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Asking alone does not answer the callback; it waits for the result.
        assertNull(answer[0]);

        // A denied result for CAMERA is passed back as the missing list through fail.
        activity.onRequestPermissionsResult(11225, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, answer[0]);

        // CAMERA is granted on the shadow and the result is also reported as granted, so the same
        // request code now ends in succeed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(11225, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, answer[0].length);
    }
}
