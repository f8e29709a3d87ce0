/*
 * Drives the card tab of the main screen end to end: each test logs in against the local server,
 * switches to the tab, and checks what the tab shows and which screen or page each control opens.
 * Server data is changed under the store's lock, then a pull-to-refresh makes the tab reload, so
 * the assertions after each refresh see the new state. The location read from the amap.location
 * property picks the province whose fuel prices appear.
 */
package com.ixnevan.youyoucar.Fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.Activity.OpenCard.CardStateReviewActivity;
import com.ixnevan.youyoucar.Activity.OpenCard.OpenCardActivity;
import com.ixnevan.youyoucar.Activity.Untils.EditOilCardActivity;
import com.ixnevan.youyoucar.Activity.Untils.PayOilCardActivity;
import com.ixnevan.youyoucar.Activity.Untils.PayPhoneActivity;
import com.ixnevan.youyoucar.Activity.Untils.RepayActivity;
import com.ixnevan.youyoucar.AppTestSupport;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.WhitPayData;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.View.LoopViewPager;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.RecycleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardFragmentTest extends AppTestSupport {
    private MainActivity main;
    private ParentView parent;

    /**
     * JUnit runs the inherited startApp first, so the server is already up here; the app is not
     * launched until a test calls startLoggedIn, which lets a test replace this location before
     * launch, and stopApp clears the property afterwards.
     */
    @Before
    public void setUp() throws Exception {
        System.setProperty("amap.location", "31.23,121.47,021,上海市");
    }

    /**
     * Selects the second tab and waits until its first load ends, in Normal or in Error (the
     * failed-load test relies on the latter); parent is kept for status checks, pulls and retries.
     */
    private void openTab() {
        main.findViewById(R.id.tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        parent = main.findViewById(R.id.parent_view);
        AppTestSupport.waitFor(() -> parent.getStaus() != ParentView.Staus.Loading);
    }

    /**
     * Resets the toast record so a toast read afterwards comes from this click, and returns the
     * screen start the click caused, or null if none; getNextStartedActivity removes the intent it
     * returns, so an earlier click's start is never seen twice.
     */
    private Intent tap(int id) {
        ShadowToast.reset();
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Pulls the page down, waits until the given view shows the expected text, then waits for the
     * app's remaining server calls and their handling, so later checks don't race a half-done
     * reload.
     */
    private void refreshUntil(int id, String text) {
        AppTestSupport.pullToRefresh(parent);
        AppTestSupport.waitFor(() -> text.equals(text(id)));
        AppTestSupport.waitForCalls();
    }

    @Test
    public void pricesCreditNewsAdvertsNoticeAndTiles() throws Exception {
        // The store is locked because the server answers on its own threads.
        synchronized (server.store) {
            server.store.bulletin = "系统维护通知";
        }
        main = AppTestSupport.startLoggedIn(server, "13800138000");
        openTab();
        assertEquals(ParentView.Staus.Normal, parent.getStaus());
        // Shanghai: 93# 7.86 -> 7.91 up, 97# 8.44 -> 8.41 down.
        assertEquals("7.91 ↑", text(R.id.iol_prise2));
        assertEquals("8.41 ↓", text(R.id.iol_prise3));
        // The bulletin set before login comes up as a dialog once the tab has loaded.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("系统维护通知", shadowOf(notice).getMessage());

        assertEquals("申请白条", text(R.id.card_state));
        // Before any application the state button offers to apply and opens OpenCardActivity.
        assertEquals(OpenCardActivity.class.getName(), tap(R.id.card_state).getComponent().getClassName());
        // Not real-name verified: the top-ups are blocked.
        assertNull(tap(R.id.card_tag1));
        assertEquals("暂时不能使用，你未通过实名认证!", ShadowToast.getTextOfLatestToast());
        // The record tile is not blocked by the missing verification: it opens the pay log page,
        // passed as the params extra.
        assertEquals(ApplicationData.getRequestUrl() + "/html/pay_log", tap(R.id.card_tag3).getStringExtra("params"));
        assertEquals(EditOilCardActivity.class.getName(), tap(R.id.card_tag4).getComponent().getClassName());

        // The first news row opens the article in WebActivity; its URL is built on the news base
        // URL with article 1 and carries a dataKey parameter.
        RecycleView news = main.findViewById(R.id.recycle_view);
        news.getChildAt(0).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), article.getComponent().getClassName());
        String url = ((WebFragment.Data) article.getSerializableExtra("data")).url;
        assertTrue(url, url.startsWith(ApplicationData.getNewsBaseUrl() + "/html/news?article_id=1&") && url.contains("dataKey="));

        // Home adverts: the one with a link opens it with the token, the one without does nothing.
        ViewPager pager = ((LoopViewPager) main.findViewById(R.id.loop)).getViewPager();
        pager.getChildAt(1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        pager.getChildAt(0).performClick();
        Intent advert = shadowOf(main).getNextStartedActivity();
        assertEquals("推荐", advert.getStringExtra("title"));
        url = ((WebFragment.Data) advert.getSerializableExtra("data")).url;
        assertTrue(url, url.startsWith(ApplicationData.getRequestUrl() + "/html/news?article_id=2&") && url.contains("dataKey="));

        // With these two values the test expects the review label and unblocked top-ups after the
        // next refresh.
        synchronized (server.store) {
            Store.User user = server.store.userByPhone("13800138000");
            user.apply.put("id_status", "2");
            user.apply.put("applybn_status", "1");
        }
        refreshUntil(R.id.card_state, "审核中……");
        // The notice is shown once only.
        assertSame(notice, ShadowDialog.getLatestDialog());
        assertEquals(CardStateReviewActivity.class.getName(), tap(R.id.card_state).getComponent().getClassName());
        assertEquals(PayOilCardActivity.class.getName(), tap(R.id.card_tag1).getComponent().getClassName());
        assertEquals(PayPhoneActivity.class.getName(), tap(R.id.card_tag2).getComponent().getClassName());

        // Approved credit of 1000 with 320 used, and the home adverts (those with an empty type)
        // removed.
        synchronized (server.store) {
            Store.User user = server.store.userByPhone("13800138000");
            user.apply.put("applybn_status", "2");
            user.credit.put("credit_money", "1000");
            user.credit.put("total", "320");
            server.store.adverts.removeIf(a -> a.type.isEmpty());
        }
        // Still visible before the refresh: store changes reach the tab only when it reloads.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fit_loop).getVisibility());
        refreshUntil(R.id.total, "￥320元");
        // No home adverts any more: the carousel is hidden.
        AppTestSupport.waitFor(() -> main.findViewById(R.id.fit_loop).getVisibility() == View.GONE);
        // Once approved, the state button is hidden and the credit figures take its place.
        assertEquals(View.GONE, main.findViewById(R.id.card_state).getVisibility());
        assertEquals("￥1000元", text(R.id.credit_money));
        assertEquals("￥320元", text(R.id.total));
        assertFalse("a used credit line has a due date", text(R.id.repayment_date).isEmpty());
        // The repay button passes the credit data as the bean extra, carrying the same total that
        // the tab shows.
        Intent repay = tap(R.id.back_money);
        assertEquals(RepayActivity.class.getName(), repay.getComponent().getClassName());
        assertEquals("￥320元", ((WhitPayData) repay.getSerializableExtra("bean")).getTotal());

        // No bound phone: the top-ups are blocked too.
        ApplicationData.getUser().setUser_phone(null);
        assertNull(tap(R.id.card_tag2));
        assertEquals("暂时不能使用，你必须先绑定手机号!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pricesOfAnAutonomousRegionNamedInFull() {
        // Set again here, after setUp has run, so the app starts with this location instead of
        // Shanghai.
        System.setProperty("amap.location", "22.82,108.32,0771,广西壮族自治区");
        main = AppTestSupport.startLoggedIn(server, "13800138000");
        openTab();
        // Guangxi: 93# 7.90 -> 7.95 up, 97# 8.45 -> 8.38 down.
        assertEquals("7.95 ↑", text(R.id.iol_prise2));
        assertEquals("8.38 ↓", text(R.id.iol_prise3));
    }

    @Test
    public void failedLoadShowsErrorAndRetryReloads() {
        main = AppTestSupport.startLoggedIn(server, "13800138000");
        Store.User user;
        synchronized (server.store) {
            // Signed out on the server: the calls that need the user fail.
            Store.Session session = server.store.sessions.get(ApplicationData.getSecretData().getToken());
            // Kept so the session can be given its user back after the failure has been checked.
            user = session.user;
            session.user = null;
        }
        openTab();
        assertEquals(ParentView.Staus.Error, parent.getStaus());
        synchronized (server.store) {
            server.store.sessions.get(ApplicationData.getSecretData().getToken()).user = user;
        }
        // A click on the page in its Error state makes it load again, now with the session
        // restored.
        parent.performClick();
        AppTestSupport.waitFor(() -> parent.getStaus() == ParentView.Staus.Normal);
        assertEquals("申请白条", text(R.id.card_state));
    }
}
