/*
 * Tests top-ups, repayment and mall purchases against `server.store`, for a user that `setUp`
 * creates with an approved credit line of 5000. `cardTab` logs that user in and waits for the card
 * tab's data before each flow. Orders and payment reports are read from the store under its lock.
 * `lastOrder` takes the last order the map yields, and `waitReports` polls until the app has sent
 * a given number of payment reports. Paying by credit (`pay_type3`) finishes on `MainActivity`;
 * WeChat and Alipay end unpaid here; back cancels a top-up order but leaves a mall order as it is.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.AppTestSupport;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.User;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.UUPauUntil;
import com.ixnevan.youyoucar.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.TabView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Arrays;

import stub.server.Payments;
import stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Top-ups and their payment, from a logged-in start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopUpAndPayTest extends AppTestSupport {
    private static final String PHONE = "13800138000";
    /**
     * Created in `setUp` and changed by the tests only under the store's lock, because the
     * server's thread reads it too.
     */
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        // Set before each test, as the map tests do.
        System.setProperty("amap.location", "31.23,121.47,021,上海市");
        // A user who passed the identity check and has an approved credit line of 5000.
        synchronized (server.store) {
            user = server.store.newUser();
            user.phone = PHONE;
            user.trueName = "张三";
            user.apply.put("id_status", "2");
            user.apply.put("applybn_status", "2");
            user.credit.put("credit_money", "5000");
            user.credit.put("credit_blance", "5000");
        }
    }

    @Test
    public void oilCardTopUpPaidWithTheCreditLine() {
        synchronized (server.store) {
            // Two saved cards. Picking `card_type2` orders for the second number, with card type
            // "1".
            user.ucardSy = "9000111122223333";
            user.ucardSh = "1000111122223333";
        }
        MainActivity main = cardTab();
        main.findViewById(R.id.card_tag1).performClick();
        PayOilCardActivity pay = AppTestSupport.next(main, PayOilCardActivity.class);
        pay.findViewById(R.id.card_type2).performClick();
        // Index 1 is row 0, column 1 of the amounts; it orders 200.
        amount(pay, 1);
        pay.findViewById(R.id.next).performClick();
        PayOilCardConfirmActivity confirm = AppTestSupport.waitNext(pay, PayOilCardConfirmActivity.class);
        Payments.Order order = lastOrder();
        assertEquals(Arrays.asList("1", "1000111122223333", "200"), Arrays.asList(order.ucardType, order.target, order.price));
        assertEquals("￥200元", text(confirm, R.id.card_money));

        // Paying 200 by credit takes the balance from 5000 to 4800, sets the total to 200 and logs
        // "200元".
        confirm.findViewById(R.id.pay_type3).performClick();
        waitStarted(confirm, MainActivity.class);
        assertEquals("充值成功！", ShadowToast.getTextOfLatestToast());
        synchronized (server.store) {
            assertEquals("paid", order.status);
            assertEquals("4800", user.credit.get("credit_blance"));
            assertEquals("200", user.credit.get("total"));
            assertEquals("200元", user.payLog.get(0).get("price"));
        }
    }

    @Test
    public void oilCardNumbersAreEnteredTwiceAndSaved() {
        MainActivity main = cardTab();
        main.findViewById(R.id.card_tag1).performClick();
        PayOilCardActivity pay = AppTestSupport.next(main, PayOilCardActivity.class);
        // No card yet: the editor opens by itself, and an order is refused without a number or a price.
        pay.findViewById(R.id.next).performClick();
        assertEquals("卡号不能为空！", ShadowToast.getTextOfLatestToast());
        ((TextView) pay.findViewById(R.id.card_number)).setText("9000111122223333");
        ((TextView) pay.findViewById(R.id.card_money)).setText("");
        pay.findViewById(R.id.next).performClick();
        assertEquals("价格不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.orders.isEmpty());

        EditOilCardActivity edit = AppTestSupport.next(pay, EditOilCardActivity.class);
        edit.findViewById(R.id.shiyou).performClick();
        InputOilCardMsgActivity input = AppTestSupport.next(edit, InputOilCardMsgActivity.class);
        AppTestSupport.type(input, R.id.card_number1, "9000111122223333");
        AppTestSupport.type(input, R.id.card_number2, "9000111122223334");
        // Two different numbers are refused. Once they match, the number is saved for the user,
        // and reloading the app's user shows it.
        input.findViewById(R.id.confirm).performClick();
        assertEquals("两次输入号码不一致！", ShadowToast.getTextOfLatestToast());
        AppTestSupport.type(input, R.id.card_number2, "9000111122223333");
        input.findViewById(R.id.confirm).performClick();
        AppTestSupport.waitFor(input::isFinishing);
        synchronized (server.store) {
            assertEquals("9000111122223333", user.ucardSy);
        }
        ApplicationData.reLoadUser();
        assertEquals("9000111122223333", ApplicationData.getUser().getUcard_sy());
    }

    @Test
    public void phoneTopUpLeftUnpaidByWeChatAndAlipayThenCancelled() throws Exception {
        MainActivity main = cardTab();
        main.findViewById(R.id.card_tag2).performClick();
        PayPhoneActivity phone = AppTestSupport.next(main, PayPhoneActivity.class);
        // Ten digits fail the phone check, and no progress dialog or order is left behind.
        AppTestSupport.type(phone, R.id.phone_number, "1390013900");
        phone.findViewById(R.id.next).performClick();
        assertEquals("手机号格式不正确!", ShadowToast.getTextOfLatestToast());
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue("no dialog is left on the screen", latest == null || !latest.isShowing());
        assertTrue(server.store.orders.isEmpty());
        AppTestSupport.type(phone, R.id.phone_number, "13900139000");
        // Index 3 is row 0, column 3; it orders 50 for the typed number.
        amount(phone, 3);
        phone.findViewById(R.id.next).performClick();
        PayPhoneConfirmActivity confirm = AppTestSupport.waitNext(phone, PayPhoneConfirmActivity.class);
        final Payments.Order order = lastOrder();
        assertEquals(Arrays.asList("50", "13900139000"), Arrays.asList(order.price, order.phone));
        assertEquals("￥50元", text(confirm, R.id.price));

        // WeChat is not installed here, so the SDK cannot start the payment: that is reported unpaid.
        confirm.findViewById(R.id.pay_type1).performClick();
        // Each failed attempt sends one payment report, so the count reaches 1, 2 and 3 after
        // WeChat, its cancel answer and Alipay; all three report "0".
        waitReports(order, 1);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // WeChat's answer of a cancelled payment, sent to WXPayEntryActivity as WeChat sends it.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle answer = new Bundle();
        // The cancel response is packed into a bundle, with the token key the SDK's receiving side
        // checks.
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = answer;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // `MMessageActV2.send` starts the entry activity from the application context, so its
        // intent is taken from the application's started list and run for real.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, sent).setup().get();
        waitReports(order, 2);
        assertTrue(entry.isFinishing());

        // The Alipay stand-in answers unpaid.
        confirm.findViewById(R.id.pay_type2).performClick();
        waitReports(order, 3);
        synchronized (server.store) {
            assertEquals(Arrays.asList("0", "0", "0"), order.reports);
            assertEquals("unpaid", order.status);
        }
        // Back cancels the order.
        confirm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppTestSupport.waitFor(confirm::isFinishing);
        synchronized (server.store) {
            assertEquals("cancelled", order.status);
        }
    }

    @Test
    public void repaymentAndMallItems() throws Exception {
        synchronized (server.store) {
            user.ucardSy = "9000111122223333";
            // The balance is set to 4000 with 1000 owed, so the repay screen orders 1000 and hides
            // the credit option.
            user.credit.put("credit_blance", "4000");
            for (String amount : new String[]{"reckoning", "accrual", "total"}) user.credit.put(amount, "1000");
        }
        MainActivity main = cardTab();
        main.findViewById(R.id.back_money).performClick();
        RepayActivity repay = AppTestSupport.next(main, RepayActivity.class);
        AppTestSupport.waitFor(() -> ((ParentView) repay.findViewById(R.id.parent_view)).getStaus() == ParentView.Staus.Normal);
        assertEquals(View.GONE, repay.findViewById(R.id.pay_type3).getVisibility());
        Payments.Order order = lastOrder();
        assertEquals(Arrays.asList("repay", "1000"), Arrays.asList(order.kind, order.price));
        repay.findViewById(R.id.pay_type2).performClick();
        // The unpaid Alipay attempt leaves the owed total at 1000.
        waitReports(order, 1);
        synchronized (server.store) {
            assertEquals("1000", user.credit.get("total"));
        }

        // The product pages call the app's bridge handlers with the product's charge id.
        // UUWebActivity runs in a process of its own (:web), whose reload of the saved user the
        // main process here shares: the main process keeps its user.
        User signedIn = ApplicationData.getUser();
        UUWebActivity.startWeb(main, UUPauUntil.formatWebUrl("/html/goods?home_id=2"), "商品主页");
        UUWebActivity web = AppTestSupport.next(main, UUWebActivity.class);
        // Puts back the user that was signed in before the web screen started.
        ApplicationData.setUser(signedIn);
        // Charge id 1 opens the oil items; that item is 10 periods of 100, and its order goes to
        // the saved oil card at 960.
        buy(web, "mall_buy_direct_charge_ucard", "1");
        PayOilCardItemsActivity oil = AppTestSupport.next(web, PayOilCardItemsActivity.class);
        AppTestSupport.waitFor(() -> ((ParentView) oil.findViewById(R.id.parent_view)).getStaus() == ParentView.Staus.Normal);
        oil.findViewById(R.id.next).performClick();
        PayItemActivity item = AppTestSupport.waitNext(oil, PayItemActivity.class);
        assertEquals("10期 X 100元=1000元", text(item, R.id.date_price));
        order = lastOrder();
        assertEquals(Arrays.asList("9000111122223333", "960"), Arrays.asList(order.target, order.price));
        // Back leaves a mall order as it is.
        item.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(item.isFinishing());
        assertEquals("unpaid", order.status);

        // Charge id 2 is bought with credit: 98 comes off the 4000 balance (leaving 3902), and the
        // product's stock drops to 99.
        buy(web, "mall_buy_direct_charge_phone", "2");
        PayPhoneItemsActivity phone = AppTestSupport.next(web, PayPhoneItemsActivity.class);
        AppTestSupport.waitFor(() -> ((ParentView) phone.findViewById(R.id.parent_view)).getStaus() == ParentView.Staus.Normal);
        phone.findViewById(R.id.next).performClick();
        item = AppTestSupport.waitNext(phone, PayItemActivity.class);
        item.findViewById(R.id.pay_type3).performClick();
        waitStarted(item, MainActivity.class);
        synchronized (server.store) {
            assertEquals("paid", lastOrder().status);
            assertEquals("3902", user.credit.get("credit_blance"));
            assertEquals(99, server.store.product("2").stock);
        }
    }

    /** Logs in and shows the card tab once its data has come. */
    private MainActivity cardTab() {
        MainActivity main = AppTestSupport.startLoggedIn(server, PHONE);
        main.findViewById(R.id.tab2).performClick();
        // Idles so the tab switch is handled before polling for its `parent_view`.
        shadowOf(Looper.getMainLooper()).idle();
        final ParentView parent = main.findViewById(R.id.parent_view);
        AppTestSupport.waitFor(() -> parent.getStaus() == ParentView.Staus.Normal);
        return main;
    }

    /** Taps the amount at index on a top-up screen. */
    private static void amount(Activity activity, int index) {
        TabView amounts = activity.findViewById(R.id.mode_list);
        ((ViewGroup) amounts.getChildAt(index / 4)).getChildAt(index % 4).performClick();
    }

    /** What a page's buy button does: the bridge script navigates to the call's URL. */
    private static void buy(UUWebActivity web, String handler, String chargeId) throws Exception {
        WebView view = web.findViewById(R.id.web_view);
        String call = "{\"handlerName\":\"" + handler + "\",\"data\":\"" + chargeId + "\"}";
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "lzcjsbridge://call/" + URLEncoder.encode(call, "UTF-8"));
    }

    private Payments.Order lastOrder() {
        synchronized (server.store) {
            Payments.Order last = null;
            // Gives null when there is no order yet; otherwise the last one the map's iteration
            // yields.
            for (Payments.Order order : server.store.orders.values()) last = order;
            return last;
        }
    }

    private void waitReports(Payments.Order order, int count) {
        AppTestSupport.waitFor(() -> {
            synchronized (server.store) {
                // Counted under the store's lock, because the server adds reports on its own
                // thread.
                return order.reports.size() == count;
            }
        });
    }

    private static void waitStarted(Activity from, Class<?> type) {
        // Polls until something has been started, then checks its class and takes it off the
        // queue.
        AppTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
