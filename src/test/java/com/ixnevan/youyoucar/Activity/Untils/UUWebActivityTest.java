/*
 * Robolectric tests of the app's web screen. A product tap, menu item or direct start opens
 * UUWebActivity. The tests then wait for the WebView's last loaded URL to carry a code parameter
 * and fetch that URL over HTTP to read the page the test server returns. One test pulls the buy
 * button's bridge call out of the page and feeds it to the WebView client as an lzcjsbridge URL,
 * then checks the order screen and the unread-message badge. The other detaches the user from the
 * server session so the page's code request fails, and checks that a click on the error view
 * retries the load.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.AppTestSupport;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.User;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.RecycleView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UUWebActivityTest extends AppTestSupport {

    /**
     * Shows the UUWebActivity that {@code from} started. It runs in its own process (":web"), where it
     * reloads the user from storage; Robolectric has one process, so the main one's user is put back.
     */
    private static UUWebActivity openWeb(android.app.Activity from) {
        User user = ApplicationData.getUser();
        UUWebActivity web = AppTestSupport.next(from, UUWebActivity.class);
        // Set back right after next() returns, so every later check in the same test reads the
        // logged-in user rather than the reloaded one.
        ApplicationData.setUser(user);
        return web;
    }

    /** Waits for the page's URL with its code, and fetches the page as the WebView would. */
    private static String load(UUWebActivity web, String url) throws Exception {
        WebView view = web.findViewById(R.id.web_view);
        // The URL is set only after the code arrives, so the test polls until the shadow WebView
        // records a load instead of reading it at once.
        AppTestSupport.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        String loaded = shadowOf(view).getLastLoadedUrl();
        // The base URL must be followed by ? or & and a code of word characters; Pattern.quote
        // keeps its dots and ? literal. For example, ".../html/goods?home_id=1" must end in
        // "&code=abc1". The loaded URL is the failure message.
        assertTrue(loaded, loaded.matches(Pattern.quote(url) + "[?&]code=\\w+"));
        // Robolectric's WebView renders nothing, so the page is read with a plain URL stream; the
        // code in the URL is what lets the server answer for this user.
        try (InputStream in = new URL(loaded).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are collected until read returns -1 and decoded once as UTF-8, so multibyte
            // characters are never cut in two.
            for (int b; (b = in.read()) != -1; ) out.write(b);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void pagesOpenWithTheirCodeAndTheBuyButtonCallsTheBridge() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn(server, "13800138000");
        RecycleView products = main.findViewById(R.id.recycle_view);
        // The list is filled from the server; the test waits for all three items before tapping
        // the second one (index 1), whose page must be the goods page for home_id=1.
        AppTestSupport.waitFor(() -> products.getAdapter().getItemCount() == 3);
        products.getChildAt(1).performClick();
        UUWebActivity web = openWeb(main);
        String page = load(web, ApplicationData.getRequestUrl() + "/html/goods?home_id=1");
        // The buy button, as the bridge script sends it.
        Matcher buy = Pattern.compile("LzcJsBridge.callHandler\\('(\\w+)', '(\\w+)'\\)").matcher(page);
        assertTrue(page, buy.find());
        String message = new JSONObject().put("handlerName", buy.group(1)).put("data", buy.group(2)).toString();
        WebView view = web.findViewById(R.id.web_view);
        // Calling the client's shouldOverrideUrlLoading directly does what the page's script would
        // do by navigating to the bridge URL.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "lzcjsbridge://call/" + Uri.encode(message));
        Intent order = shadowOf(web).getNextStartedActivity();
        assertEquals(PayOilCardItemsActivity.class.getName(), order.getComponent().getClassName());
        // The order screen must be started with itemsId "1", the item behind the tapped product.
        assertEquals("1", order.getStringExtra("itemsId"));

        // The message page shows the user's messages, which are then read: the badge goes.
        main.findViewById(R.id.tab5).performClick();
        // Idling the main looper runs the fragment change from the tab click before its views are
        // polled.
        shadowOf(Looper.getMainLooper()).idle();
        // The badge must be visible first, so its later disappearance shows a change.
        AppTestSupport.waitFor(() -> main.findViewById(R.id.unread_count).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.menu1).performClick();
        // The message page is fetched through its code URL before the tab is shown again, so the
        // next refresh of the tab sees the new state.
        assertTrue(load(openWeb(main), ApplicationData.getRequestUrl() + "/html/message").contains("欢迎使用"));
        main.findViewById(R.id.tab5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the tab again refreshes the count; the test polls until the badge view is GONE.
        AppTestSupport.waitFor(() -> main.findViewById(R.id.unread_count).getVisibility() == View.GONE);
    }

    @Test
    public void failedCodeShowsErrorAndRetryLoads() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn(server, "13800138000");
        Store.Session session;
        // The store is shared with the server's request threads, so the test locks it while it
        // reads or changes a session.
        synchronized (server.store) {
            session = server.store.sessions.get(ApplicationData.getSecretData().getToken());
        }
        Store.User user = session.user;
        synchronized (server.store) {
            // With no user on the session, the page's code request fails and the web screen must
            // show its error state.
            session.user = null;
        }
        // The screen is started directly with a URL and title; openWeb then builds the activity
        // that this started.
        UUWebActivity.startWeb(main, ApplicationData.getRequestUrl() + "/html/about", "关于");
        UUWebActivity web = openWeb(main);
        ParentView parent = web.findViewById(R.id.out_parent);
        AppTestSupport.waitFor(() -> parent.getStaus() == ParentView.Staus.Error);
        synchronized (server.store) {
            // Restored before the click, so the retry can get a code.
            session.user = user;
        }
        // A click on the error view retries the code request; load then checks that the about page
        // arrives with its code.
        parent.performClick();
        assertTrue(load(web, ApplicationData.getRequestUrl() + "/html/about").contains("关于"));
    }
}
