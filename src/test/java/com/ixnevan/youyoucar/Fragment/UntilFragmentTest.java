/*
 * Checks the tiles on the fourth tab of the main screen: the first starts nothing, the other three
 * each open MapActivity with their own type extra.
 */
package com.ixnevan.youyoucar.Fragment;

import android.content.Intent;

import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.Activity.Untils.MapActivity;
import com.ixnevan.youyoucar.AppTestSupport;
import com.ixnevan.youyoucar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UntilFragmentTest extends AppTestSupport {

    @Test
    public void eachTileOpensTheMapWithItsSearchType() {
        MainActivity main = AppTestSupport.startLoggedIn(server, "13800138000");
        main.findViewById(R.id.tab4).performClick();
        shadowOf(main.getMainLooper()).idle();
        // The first tile is "coming soon"; parking lots 2, PetroChina stations 0, Sinopec stations 1.
        main.findViewById(R.id.until1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        int[] tiles = {R.id.until2, R.id.until3, R.id.until4};
        // Matched by index with tiles: until2 gives 2, until3 gives 0, until4 gives 1.
        int[] types = {2, 0, 1};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            Intent map = shadowOf(main).getNextStartedActivity();
            assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
            // The default of -1 makes a missing extra fail instead of passing as 0.
            assertEquals(types[i], map.getIntExtra("type", -1));
        }
    }
}
