/*
 * Opens the last tab of the main screen after login and checks the profile figures, the unread
 * badge, and where each menu entry leads.
 */
package com.ixnevan.youyoucar.Fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.Activity.OpenCard.IdCardMsgActivity;
import com.ixnevan.youyoucar.Activity.Untils.EditOilCardActivity;
import com.ixnevan.youyoucar.Activity.Untils.UUWebActivity;
import com.ixnevan.youyoucar.AppTestSupport;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends AppTestSupport {

    @Test
    public void profileUnreadBadgeAndMenus() {
        MainActivity main = AppTestSupport.startLoggedIn(server, "13800138000");
        main.findViewById(R.id.tab5).performClick();
        // Runs the tab switch so the tab's views exist before they are looked up.
        shadowOf(main.getMainLooper()).idle();
        TextView badge = main.findViewById(R.id.unread_count);
        // The badge is waited for rather than checked at once, since it may show only after the
        // tab's load has come back.
        AppTestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals("13800138000", ((TextView) main.findViewById(R.id.phone)).getText().toString());
        assertEquals("未通过", ((TextView) main.findViewById(R.id.real_state)).getText().toString());

        // Parallel arrays: entry i opens UUWebActivity with pages[i] on the request URL as params
        // and titles[i] as title, e.g. menu1 gives /html/message titled 消息.
        int[] menus = {R.id.menu1, R.id.menu3, R.id.menu4, R.id.menu6, R.id.menu7};
        String[] pages = {"/html/message", "/html/white_note", "/html/pay_log", "/html/about", "/html/help"};
        String[] titles = {"消息", "我的白条", "充值记录", "关于", "帮助中心"};
        for (int i = 0; i < menus.length; i++) {
            main.findViewById(menus[i]).performClick();
            // Each read removes the intent, so every pass sees only its own click.
            Intent web = shadowOf(main).getNextStartedActivity();
            assertEquals(UUWebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(ApplicationData.getRequestUrl() + pages[i], web.getStringExtra("params"));
            assertEquals(titles[i], web.getStringExtra("title"));
        }
        // These two entries open native screens instead of a web page.
        main.findViewById(R.id.menu2).performClick();
        assertEquals(IdCardMsgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.menu5).performClick();
        assertEquals(EditOilCardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
