/*
 * Tests UpdateService against a local HTTP server that serves a 40000-byte apk at /app.apk and
 * counts the requests it gets. The update helper runs the service with an UpdateCheck stub that
 * always reports a forced update of a given version at that URL. The stub records the flag passed
 * to showUpdateDialog and confirms the dialog. The helper then pumps the main looper until the
 * activity starts an activity, which is returned as the install intent. The one test runs three
 * updates in a row that share the request counter and the list of dialog flags, so later calls see
 * what earlier ones left behind.
 */
package com.torveria.lzclib.BusinessService.UpdateService;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torveria.lzclib.Data.OkHttpInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    /**
     * Passed unchanged as the third argument of every UpdateService built here.
     */
    private static final String AUTHORITY = "com.ixnevan.youyoucar.FileProvider";
    private final byte[] apk = new byte[40000];
    /**
     * Atomic because the server handler increments it on the server's own thread while the test
     * reads it.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Fills the body with a repeating byte pattern of i·7 truncated to a byte, so it is not
        // all zeros.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 7);
        OkHttpInstance.InitOkHttpClient(RuntimeEnvironment.getApplication());
        // Port 0 lets the system choose a free port, which is read back below to build the URL; a
        // backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            requests.incrementAndGet();
            // The exact length is announced before the body is written.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(apk);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** A forced update of the given version whose dialog the user confirms; records whether the apk was already there. */
    private Intent update(String version, List<Boolean> dialogs) throws Exception {
        // A fresh activity for every call, so getNextStartedActivity only sees intents from this
        // run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateService(activity, new UpdateCheck() {
            @Override
            public void checkUpdate(UpdateCallBack updateCallBack) {
                updateCallBack.haveUpdate(url, true, version);
            }

            @Override
            public void showUpdateDialog(UpdateCallBack updateCallBack, boolean haveDownloadSucess, boolean force) {
                // Records whether the service said the download had already succeeded when it
                // asked for the dialog.
                dialogs.add(haveDownloadSucess);
                updateCallBack.onUpdateDialogConfirm();
            }
        }, AUTHORITY).start();
        // Polls every 10 ms for up to ten seconds, idling the main looper each time; it returns
        // null if no activity was started in that time.
        Intent install = null;
        long end = System.currentTimeMillis() + 10000;
        while (install == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(activity).getNextStartedActivity();
        }
        return install;
    }

    /** (The download and install of an update from the app's start: UpdateTest.) */
    @Test
    public void aFinishedDownloadIsInstalledAgainOnlyForItsOwnVersion() throws Exception {
        List<Boolean> dialogs = new ArrayList<>();
        // The first run finds nothing saved, downloads the apk and reports false to the dialog.
        update("2.0", dialogs);
        // Next start: the finished download is found again and installed without a second request.
        assertTrue(update("2.0", dialogs).getData().getPath().endsWith("/update_2.0.apk"));
        // The second run for the same version made no new request, so the count stays at one.
        assertEquals(1, requests.get());
        // A newer version is downloaded and installed, not the older one found by its saved id.
        assertTrue(update("2.1", dialogs).getData().getPath().endsWith("/update_2.1.apk"));
        // The 2.1 run needed its own download, raising the count to two.
        assertEquals(2, requests.get());
        // One flag per run: false for the first download, true when the finished 2.0 file was
        // found again, false for the new 2.1 version.
        assertEquals("[false, true, false]", dialogs.toString());
    }
}
