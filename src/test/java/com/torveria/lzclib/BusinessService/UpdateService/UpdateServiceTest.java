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

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private static final String AUTHORITY = "com.ixnevan.youyoucar.FileProvider";
    private final byte[] apk = new byte[40000];
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 7);
        OkHttpInstance.InitOkHttpClient(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            requests.incrementAndGet();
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

    /** A forced update whose dialog the user confirms; records whether the apk was already there. */
    private Intent update(Activity activity, List<Boolean> dialogs) throws Exception {
        new UpdateService(activity, new UpdateCheck() {
            @Override
            public void checkUpdate(UpdateCallBack updateCallBack) {
                updateCallBack.haveUpdate(url, true, "2.0");
            }

            @Override
            public void showUpdateDialog(UpdateCallBack updateCallBack, boolean haveDownloadSucess, boolean focus) {
                dialogs.add(haveDownloadSucess);
                updateCallBack.onUpdateDialogConfirm();
            }
        }, AUTHORITY).start();
        Intent install = null;
        long end = System.currentTimeMillis() + 10000;
        while (install == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(activity).getNextStartedActivity();
        }
        return install;
    }

    @Test
    public void downloadsTheApkThenInstallsItThroughTheFileProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> dialogs = new ArrayList<>();
        Intent install = update(activity, dialogs);
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(AUTHORITY, install.getData().getAuthority());
        File file = new File(activity.getExternalFilesDir(null), "update_downLoad/update_2.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // Next start: the finished download is found again and installed without a second request.
        install = update(Robolectric.buildActivity(Activity.class).setup().get(), dialogs);
        assertNotNull(install);
        assertEquals(1, requests.get());
        assertEquals("[false, true]", dialogs.toString());
    }
}
