/*
 * Drives ParentView through Loading, Error, retry and Normal inside a live Robolectric activity,
 * checking the visibility of the DefaultParentState views and where a tap lands. The content
 * button sits at child index 0 beneath the state views, and the refresh listener counts retries
 * and sets Loading again, as a reload would. The main looper is idled after layout and after each
 * tap, and advanced 600 ms after a Normal change so the fade has finished. The last section checks
 * that a state set while the fade runs is not undone when the fade ends.
 */
package com.torveria.lzclib.View;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.torveria.lzclib.DefaultView.DefaultParentState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParentViewTest {

    @Test
    public void loadingThenErrorThenRetryThenNormal() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ParentView parentView = new ParentView(activity);
        Button content = new Button(activity);
        int[] contentTaps = {0}, retries = {0};
        content.setOnClickListener(v -> contentTaps[0]++);
        // Index 0 puts the content under the state views; -1 by -1 is MATCH_PARENT, so a tap at
        // the view's centre also lies over the content.
        parentView.addView(content, 0, new FrameLayout.LayoutParams(-1, -1));
        // Attaching to the activity gives the view a layout, so getWidth and getHeight used by tap
        // are not zero after idling.
        activity.setContentView(parentView);
        parentView.setReFreshDataListener(() -> {
            retries[0]++;
            parentView.setstaus(ParentView.Staus.Loading);
        });
        // The cast assumes the default state implementation, whose getters expose each state's
        // view.
        DefaultParentState state = (DefaultParentState) parentView.getParentState();
        shadowOf(Looper.getMainLooper()).idle();

        // Loading covers the content: a tap neither retries nor reaches it.
        assertEquals(ParentView.Staus.Loading, parentView.getStaus());
        assertEquals(View.VISIBLE, state.getLoadView().getVisibility());
        tap(parentView);
        assertEquals(0, retries[0]);
        // Loading takes the tap: no retry and no click on the content beneath.
        assertEquals(0, contentTaps[0]);

        parentView.setstaus(ParentView.Staus.Error);
        assertEquals(View.VISIBLE, state.getNetFailLayout().getVisibility());
        assertEquals(View.GONE, state.getLoadView().getVisibility());
        tap(parentView);
        assertEquals(1, retries[0]);
        assertEquals(0, contentTaps[0]);
        // The retry listener itself set Loading, so one tap on the error view both counts a retry
        // and brings the loading view back.
        assertEquals(ParentView.Staus.Loading, parentView.getStaus());
        assertEquals(View.VISIBLE, state.getLoadView().getVisibility());

        // Normal fades the state views out; then taps reach the content.
        parentView.setstaus(ParentView.Staus.Normal);
        // 600 ms of fake time is enough for the Normal fade to finish and hide both state views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, state.getLoadView().getVisibility());
        assertEquals(View.GONE, state.getNetFailLayout().getVisibility());
        tap(parentView);
        assertEquals(1, contentTaps[0]);
        assertEquals(1, retries[0]);

        // A state set while the views fade to Normal stays once the fade is over.
        parentView.setstaus(ParentView.Staus.Loading);
        parentView.setstaus(ParentView.Staus.Normal);
        // Loading, then Normal, then Null in a row: the fade started by Normal must not hide the
        // Null view once it ends.
        parentView.setstaus(ParentView.Staus.Null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, state.getStateView(ParentView.Staus.Null).getVisibility());
        parentView.setstaus(ParentView.Staus.Normal);
        // The reverse order: Loading set during the fade must also remain visible afterwards.
        parentView.setstaus(ParentView.Staus.Loading);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, state.getLoadView().getVisibility());
    }

    /**
     * Synthesizes a down and an up event 10 ms apart at the view's centre, then idles the main
     * looper so any click posted by the touch handling runs before the caller asserts.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
