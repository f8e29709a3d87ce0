/*
 * Checks that LzcLibInit.initApp starts each part of the library it is tested for. These are the
 * OkHttp client, Fresco, the temp directory, the global config values from LzcLibInit.Config, the
 * saved application context, and a CrashHandle as the default uncaught exception handler. Because
 * that handler is JVM-wide, the handler in place when the test object is built is restored after
 * the test.
 */
package com.torveria.lzclib.Helper;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.torveria.lzclib.Data.LzcGlobalConfig;
import com.torveria.lzclib.Data.OkHttpInstance;
import com.torveria.lzclib.Data.SaveData;
import com.torveria.lzclib.Log.CrashHandle;
import com.torveria.lzclib.Untils.FileUntil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LzcLibInitTest {
    /**
     * Captured when the test instance is created, before initApp replaces it.
     */
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // The crash handler is global to the JVM that runs the tests.
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Test
    public void initAppStartsEveryPartOfTheLibrary() {
        // Puts SoLoader in test mode, so Fresco can be initialised without loading native
        // libraries on the JVM.
        SoLoader.setInTestMode();
        Application app = RuntimeEnvironment.getApplication();
        LzcLibInit.Config config = new LzcLibInit.Config();
        config.outDirName = "uu_out";
        config.isLight = true;
        LzcLibInit.initApp(app, config);

        assertNotNull(OkHttpInstance.getClient());
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(FileUntil.getTempDir(true));
        // The output directory name from the config is copied into LzcGlobalConfig.
        assertEquals("uu_out", LzcGlobalConfig.outDirName);
        assertTrue(LzcGlobalConfig.isLight());
        assertSame(app, SaveData.applicationContext);
        // initApp installs CrashHandle as the default handler, which tearDown undoes.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandle);
    }
}
