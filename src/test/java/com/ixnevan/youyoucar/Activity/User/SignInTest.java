/*
 * Robolectric tests of the app's start and sign-in against the test server from AppTestSupport.
 * They cover key exchange at first start, the version check and crash-log upload, phone login and
 * its refusals, WeChat sign-in with phone binding, a start with a saved token, main tabs and the
 * debug switch, and logout. They also cover how the token check copes with an unreachable server,
 * a rejected token and a forged signature. Most tests launch the app and follow each started
 * activity with waitNext, and newProcess() comes before checks of what was saved. Tests that
 * replace the server stop it, bind their own HttpServer to AppTestSupport.PORT, and stop that in
 * finally to free the port.
 */
package com.ixnevan.youyoucar.Activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.AppTestSupport;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Fragment.CardFragment;
import com.ixnevan.youyoucar.Fragment.MallFragment;
import com.ixnevan.youyoucar.Fragment.MineFragment;
import com.ixnevan.youyoucar.Fragment.UntilFragment;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torveria.lzclib.Helper.LzcDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;

import stub.server.Crypto;
import stub.server.Server;
import stub.server.Store;

import static com.ixnevan.youyoucar.AppTestSupport.launch;
import static com.ixnevan.youyoucar.AppTestSupport.newProcess;
import static com.ixnevan.youyoucar.AppTestSupport.next;
import static com.ixnevan.youyoucar.AppTestSupport.startLoggedIn;
import static com.ixnevan.youyoucar.AppTestSupport.type;
import static com.ixnevan.youyoucar.AppTestSupport.waitFor;
import static com.ixnevan.youyoucar.AppTestSupport.waitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting the app and signing in (JOBS.md J1-J5, J16), from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {
    /**
     * Eleven digits, so it passes the app's format check, unlike the ten-digit numbers the refusal
     * tests type.
     */
    private static final String PHONE = "13800138000";

    @Test
    public void firstStartExchangesKeysChecksVersionUploadsCrashLogThenShowsLogin() throws Exception {
        // An old download folder and a crash file are made before the start, so the test can see
        // the folder removed and the file uploaded and deleted.
        File ext = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File download = new File(ext, "downLoad");
        assertTrue(download.mkdirs());
        final File crash = new File(ext, "error_file/error.txt");
        assertTrue(crash.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(crash)) {
            out.write("crash at start".getBytes(StandardCharsets.UTF_8));
        }

        // The key pair is made off the main thread (the test's), so the splash is not held up.
        final List<Thread> rx = new CopyOnWriteArrayList<>();
        // The schedule handler wraps every Rx task to record the thread it runs on; afterwards at
        // least one recorded thread must differ from the test's thread.
        RxJavaPlugins.setScheduleHandler(run -> () -> {
            rx.add(Thread.currentThread());
            run.run();
        });
        waitNext(launch(), LoginActivity.class);
        // The hook is removed before the assertions, so it stays in place only for the launch.
        RxJavaPlugins.reset();
        assertTrue(rx.stream().anyMatch(thread -> thread != Thread.currentThread()));

        // The saved token must map to a server session with no user yet: keys were exchanged, but
        // nobody has signed in.
        Store.Session session = server.store.sessions.get(ApplicationData.getSecretData().getToken());
        assertNotNull(session);
        assertNull(session.user);
        assertFalse("no update offered: old downloads cleared", download.exists());
        // The upload runs asynchronously, so the test polls until the crash file is gone; then the
        // first error report on the server must hold its text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !crash.exists();
            }
        });
        assertTrue(server.store.errorReports.get(0).contains("crash at start"));
    }

    @Test
    public void phoneLoginLeadsToMainAndRefusesEmptyOrMalformedPhone() {
        LoginActivity login = waitNext(launch(), LoginActivity.class);
        TextView resend = login.findViewById(R.id.send_msg);
        assertTrue("a first start has no resend lock", resend.isEnabled());
        // The colour is kept while unlocked, so it can be compared once a code has been sent.
        int unlocked = resend.getCurrentTextColor();
        // With no phone typed, the empty-phone toast shows; a ten-digit number then fails the
        // format check on send, and the server must hold no SMS code.
        login.findViewById(R.id.next).performClick();
        assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_text1, "2380013800");
        login.findViewById(R.id.send_msg).performClick();
        assertEquals("手机号格式不正确!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.smsCodes.isEmpty());

        // login types PHONE and the server's SMS code; the code being sent locks the resend
        // button, which must change its colour.
        AppTestSupport.login(login, server, PHONE);
        assertNotEquals("the lock has a colour of its own", unlocked, resend.getCurrentTextColor());
        assertTrue(login.isFinishing());
        assertEquals(PHONE, ApplicationData.getUser().getUser_phone());
        // assertSame requires the very store object for PHONE, so this token's session is bound to
        // that user.
        assertSame(server.store.userByPhone(PHONE), server.store.sessions.get(ApplicationData.getSecretData().getToken()).user);
    }

    @Test
    public void weChatSignInSendsUserWithNoPhoneToBindOne() {
        // A new WeChat code makes a server user tied to that code with no phone; the app then
        // opens BindPhone1Activity, which weChatSignIn waits for.
        weChatSignIn("wx-code-1");
        Store.Session session = server.store.sessions.get(ApplicationData.getSecretData().getToken());
        assertEquals("wx-code-1", session.user.wx);
        assertNull(ApplicationData.getUser().getUser_phone());
    }

    @Test
    public void bindPhoneInTwoStepsWithResendLock() {
        BindPhone1Activity bind1 = weChatSignIn("wx-code-2");
        // Ten digits are refused; then PHONE with spaces around it must be accepted.
        type(bind1, R.id.edit_text, "1380013800");
        bind1.findViewById(R.id.lib_title_right).performClick();
        assertEquals("手机号格式不正确!", ShadowToast.getTextOfLatestToast());
        type(bind1, R.id.edit_text, " " + PHONE + " ");
        bind1.findViewById(R.id.lib_title_right).performClick();

        BindPhone2Activity bind2 = waitNext(bind1, BindPhone2Activity.class);
        TextView resend = bind2.findViewById(R.id.send_msg);
        // Step two is reached only after a code is sent, so resend starts locked and shows its
        // countdown text.
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().startsWith("重新发送("));
        // The lock holds on a screen opened again.
        ActivityController<BindPhone2Activity> again = Robolectric.buildActivity(BindPhone2Activity.class, bind2.getIntent()).setup();
        assertFalse(again.get().findViewById(R.id.send_msg).isEnabled());
        // Left during the countdown and collected: the tick still queued for it does nothing.
        WeakReference<BindPhone2Activity> left = new WeakReference<>(again.pause().stop().destroy().get());
        again = null;
        long end = System.currentTimeMillis() + 20000;
        while (left.get() != null && System.currentTimeMillis() < end) {
            System.gc();
            SystemClock.sleep(50);
        }
        assertNull(left.get());
        shadowOf(Looper.getMainLooper()).idle();

        // The code is read from the server for PHONE; confirming binds the phone to the WeChat
        // user and opens main.
        type(bind2, R.id.edit_text, server.smsCode(PHONE));
        bind2.findViewById(R.id.lib_title_right).performClick();
        waitNext(bind2, MainActivity.class);
        assertEquals(PHONE, server.store.userByWx("wx-code-2").phone);
        // After newProcess the phone still reads as PHONE, so the binding was stored and not only
        // held in memory.
        newProcess();
        assertEquals(PHONE, ApplicationData.getUser().getUser_phone());
    }

    @Test
    public void secondStartWithSavedTokenGoesStraightToMain() {
        // Signing in first saves a token; the next launch must go to main keeping that same token,
        // with no new key exchange.
        startLoggedIn(server, PHONE);
        newProcess();
        String token = ApplicationData.getSecretData().getToken();

        waitNext(launch(), MainActivity.class);
        assertEquals(token, ApplicationData.getSecretData().getToken());
    }

    @Test
    public void mainTabsSwitchAndFifteenTitleTapsFlipDebug() {
        MainActivity main = startLoggedIn(server, PHONE);
        TextView title = main.findViewById(R.id.lib_title_center);
        // Each tab must show the fragment class at the same index in R.id.content; idling before
        // the check lets the fragment change run. Only tab2's title is checked here.
        int[] tabs = {R.id.tab5, R.id.tab4, R.id.tab2, R.id.tab1};
        Class<?>[] shown = {MineFragment.class, UntilFragment.class, CardFragment.class, MallFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content)));
            if (tabs[i] == R.id.tab2) assertEquals("优优油卡", title.getText().toString());
        }

        // Fourteen taps leave one to go, as the toast says. The fifteenth sets isDebug to "true",
        // clears the secret data and restarts LunchActivity with FLAG_ACTIVITY_CLEAR_TASK.
        for (int i = 1; i < 15; i++) title.performClick();
        assertEquals("还有1进入debug模式", ShadowToast.getTextOfLatestToast());
        title.performClick();
        assertEquals("true", LzcDbHelper.getString(main, "isDebug", "false"));
        assertNull(ApplicationData.getSecretData());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(LunchActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void logoutFromMineLeadsBackToLogin() {
        MainActivity main = startLoggedIn(server, PHONE);
        main.findViewById(R.id.tab5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // unLogin finishes main; the LunchActivity it starts goes on to login, and after
        // newProcess neither secret data nor user remains.
        main.findViewById(R.id.unLogin).performClick();
        assertTrue(main.isFinishing());

        waitNext(next(main, LunchActivity.class), LoginActivity.class);
        newProcess();
        assertNull(ApplicationData.getSecretData());
        assertNull(ApplicationData.getUser());
    }

    @Test
    public void tokenCheckThatCannotReachTheServerIsRetriedAfterAPause() throws Exception {
        startLoggedIn(server, PHONE);
        server.stop();
        final AtomicInteger checks = new AtomicInteger();
        // On the freed port, every request gets a 503 with no body (length -1) and is counted.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", AppTestSupport.PORT), 0);
        down.createContext("/", exchange -> {
            checks.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        try {
            newProcess();
            launch();
            // After the first failed check, draining pending calls and one second of main-looper
            // time must bring no second check; only later must the count reach 2.
            waitFor(() -> checks.get() > 0);
            waitForCalls();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitForCalls();
            assertEquals("no new check at once", 1, checks.get());
            waitFor(() -> checks.get() == 2);
        } finally {
            down.stop(0);
        }
    }

    @Test
    public void rejectedTokenLeadsToNewKeyExchange() {
        startLoggedIn(server, PHONE);
        String old = ApplicationData.getSecretData().getToken();
        synchronized (server.store) {
            // Clearing every session makes the saved token unknown to the server; the launch must
            // then exchange keys again, yielding a new token that has a session.
            server.store.sessions.clear();
        }
        newProcess();

        waitNext(launch(), LoginActivity.class);
        String fresh = ApplicationData.getSecretData().getToken();
        assertNotEquals(old, fresh);
        assertNotNull(server.store.sessions.get(fresh));
    }

    @Test
    public void answersWithForgedSignatureAreRefused() throws Exception {
        startLoggedIn(server, PHONE);
        server.stop();
        // In the server's place: answers that would let the saved user in, signed without the server's secret.
        HttpServer forger = HttpServer.create(new InetSocketAddress("127.0.0.1", AppTestSupport.PORT), 0);
        forger.createContext("/", exchange -> {
            // The answer has status 1, the current server time and the user's phone, but its sign
            // is random hex; the app must refuse it, end on login and set no user.
            byte[] answer = ("{\"status\":1,\"msg\":\"\",\"time\":\"" + Server.now() + "\",\"data\":{\"user_phone\":\""
                    + PHONE + "\"},\"sign\":\"" + Crypto.randomHex(32) + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        forger.start();
        try {
            newProcess();
            waitNext(launch(), LoginActivity.class);
            assertNull(ApplicationData.getUser());
        } finally {
            forger.stop(0);
        }
    }

    /** From the login screen through WeChat, whose answer reaches WXEntryActivity as the WeChat app sends it. */
    private BindPhone1Activity weChatSignIn(String code) {
        LoginActivity login = waitNext(launch(), LoginActivity.class);
        login.findViewById(R.id.login_wx).performClick();

        // The answer is built as the SDK's SendAuth.Resp and written into a bundle. The bundle
        // holds the message fields the SDK reads, including a checksum over the content, version
        // and package. WXEntryActivity must accept it and finish.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "dyny";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putString("_mmessage_content", content);
        extras.putInt("_mmessage_sdkVersion", 638058496);
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        extras.putByteArray("_mmessage_checksum", a.a(content, 638058496, "com.tencent.mm"));
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent(login, WXEntryActivity.class).putExtras(extras))
                .setup().get().isFinishing());

        // The sign-in ends on the bind-phone screen, which is returned so callers can go on.
        return waitNext(login, BindPhone1Activity.class);
    }
}
