/*
 * Checks that TopSnackManager shows one snack view in the activity's content frame, reuses it
 * while it is shown, and removes it later. With Robolectric's paused main looper, fake time is
 * advanced by hand. The first message is shown at 0 s and a second at 1 s. The same view is still
 * there at 4 s and gone by 5.5 s.
 */
package com.torveria.lzclib.ViewHelper;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torveria.lzclib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopSnackManagerTest {

    @Test
    public void showsSnackAndReusesItWhileShown() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        TopSnackManager.getInstance().showSnack(activity, "one");
        TextView snack = (TextView) content.findViewById(R.id.top_snack_msg);
        assertEquals("one", snack.getText().toString());

        // a second message while shown replaces the text and extends the time by 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TopSnackManager.getInstance().showSnack(activity, "two");
        // The activity sets no content view, so a single child means the snack was reused, not
        // added a second time.
        assertEquals(1, content.getChildCount());
        assertEquals("two", snack.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // At 4 s the same view is still attached, past where the first message alone would have
        // ended.
        assertEquals(snack, content.findViewById(R.id.top_snack_msg));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // By 5.5 s the snack has been removed from the content frame.
        assertNull(content.findViewById(R.id.top_snack_msg));
    }
}
