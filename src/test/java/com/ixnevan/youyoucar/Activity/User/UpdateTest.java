/*
 * Tests of the update step at app start. Each tells the test server of a release, with its
 * version, forced flag, notes and APK bytes, and then launches the app. A forced release must show
 * a dialog, download the APK on confirm and start a view intent through the FileProvider. Its
 * dialog must stay up, and back must close the app. An optional release not yet downloaded, or a
 * failed version check, must let the splash go on to login.
 */
package com.ixnevan.youyoucar.Activity.User;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.ixnevan.youyoucar.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash's update, offered by the server stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestSupport {

    @Test
    public void forcedUpdateDownloadsAndInstallsThroughTheFileProviderAndBackClosesTheApp() throws Exception {
        // Each of the 30000 bytes is i*7 cut to a byte, a known pattern, so the saved file can be
        // compared byte for byte.
        byte[] apk = new byte[30000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 7);
        server.release("9.9.9", true, "修复了若干问题", apk);
        LunchActivity lunch = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("最新版本9.9.9", shadowOf(dialog).getTitle().toString());
        assertEquals("修复了若干问题", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The one-slot array lets the polling lambda keep the intent it finds.
        waitFor(() -> (install[0] = shadowOf(lunch).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The content URI uses the provider's authority and the update_download path, while the
        // file itself lies under update_downLoad in external files.
        assertEquals("content://com.ixnevan.youyoucar.FileProvider/update_download/update_9.9.9.apk", install[0].getData().toString());
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "update_downLoad/update_9.9.9.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        assertTrue("a forced update stays offered", dialog.isShowing());
        // Back pressed on the forced dialog must finish the splash.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(lunch.isFinishing());
    }

    @Test
    public void optionalUpdateNotDownloadedYetLetsTheSplashGoOnToLogin() {
        server.release("9.9.9", false, "可选更新", new byte[100]);
        waitNext(launch(), LoginActivity.class);
    }

    @Test
    public void failedVersionCheckLetsTheSplashGoOnToLogin() {
        // The check fails on every call, yet the start must still go on.
        server.api("appmanage/version/check", call -> {
            throw new IllegalStateException("the version check is down"); // answered as HTTP 500
        });
        waitNext(launch(), LoginActivity.class);
    }
}
