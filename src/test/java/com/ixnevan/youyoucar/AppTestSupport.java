package com.ixnevan.youyoucar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.Activity.User.LoginActivity;
import com.ixnevan.youyoucar.Activity.User.LunchActivity;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Helper.GetLocationHelper;
import com.ixnevan.youyoucar.View.FocusEditText;
import com.torveria.lzclib.Data.OkHttpInstance;
import com.torveria.lzclib.Helper.LzcDbHelper;
import com.torveria.lzclib.Untils.DialogUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import stub.server.Server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would, from its launcher, against the server stand-in on this machine.
 * Job tests extend it: each test starts in a new app process with the stand-in running.
 */
public abstract class AppTestSupport {

    /** The port that the app's release setting names (res/values/settings.xml). */
    public static final int PORT = 18080;

    /** The screens that launch and next showed, in order. */
    private static final List<ActivityController<?>> shown = new ArrayList<>();

    protected Server server;

    @Before
    public void startApp() throws IOException {
        newProcess();
        server = startServer();
    }

    /** Leaves nothing behind for the next test: screens, the loading dialog, the debug server, the position. */
    @After
    public void stopApp() {
        closeAll();
        DialogUtil.dismissDialog();
        LzcDbHelper.saveString(RuntimeEnvironment.getApplication(), "isDebug", "false");
        System.clearProperty("amap.location");
        server.stop();
    }

    /**
     * Closes every screen that launch and next showed, last first, as the system does when the app
     * goes away, so that no screen of one test gets the events of the next.
     */
    private static void closeAll() {
        for (int i = shown.size() - 1; i >= 0; i--) {
            shown.get(i).pause().stop().destroy();
        }
        shown.clear();
    }

    /** Starts the server stand-in on PORT. */
    public static Server startServer() throws IOException {
        return Server.start(PORT);
    }

    /** Runs the main looper, and lets the server's threads answer, until done() holds (at most 20 s). */
    public static void waitFor(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!done.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(5);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until every server call of the app is answered, and its answer handled. */
    public static void waitForCalls() {
        final Dispatcher calls = OkHttpInstance.getClient().dispatcher();
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates and shows the screen that {@code from} started last, which must be of the given type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertTrue(intent.getComponent().getClassName(), type.getName().equals(intent.getComponent().getClassName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Waits until {@code from} starts a screen, then shows it (it must be of the given type). */
    public static <T extends Activity> T waitNext(final Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).peekNextStartedActivity();
                return started[0] != null;
            }
        });
        return next(from, type);
    }

    /** A new process of the app: what it held in memory is gone, what it stored stays. */
    public static void newProcess() {
        ApplicationData.setUser(null);
        ApplicationData.setSecretData(null);
        ApplicationData.setDebug(false);
        ApplicationData.haveShowNotify = false;
        GetLocationHelper.lastProvince = null;
    }

    /** Starts the app from its launcher intent, with its permissions granted, and returns the splash. */
    public static LunchActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<LunchActivity> controller = Robolectric.buildActivity(LunchActivity.class, launch).setup();
        shown.add(controller);
        return controller.get();
    }

    /** Logs in on the login screen with a phone and the SMS code that the server sent to it. */
    public static MainActivity login(LoginActivity login, Server server, String phone) {
        type(login, R.id.edit_text1, phone);
        login.findViewById(R.id.send_msg).performClick();
        final String[] code = new String[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                code[0] = server.smsCode(phone);
                return code[0] != null;
            }
        });
        type(login, R.id.edit_text2, code[0]);
        login.findViewById(R.id.next).performClick();
        return waitNext(login, MainActivity.class);
    }

    /** A first start up to the main screen: launch, key exchange, login with phone and SMS code. */
    public static MainActivity startLoggedIn(Server server, String phone) {
        return login(waitNext(launch(), LoginActivity.class), server, phone);
    }

    /** Pulls a refreshable list or page (a RefreshScrollParentViewBase) down by a finger until it refreshes. */
    public static void pullToRefresh(View parent) {
        float x = parent.getWidth() / 2f;
        float pull = 200 * parent.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            parent.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + pull * i / 10, 0));
        }
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 10 + pull, 0));
    }

    /** Types into an app input, whether a plain text view or a FocusEditText. */
    public static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        if (view instanceof FocusEditText) {
            ((FocusEditText) view).setText(text);
        } else {
            ((TextView) view).setText(text);
        }
    }
}
