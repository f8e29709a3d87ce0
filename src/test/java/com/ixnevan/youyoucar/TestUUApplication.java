package com.ixnevan.youyoucar;

import android.support.v4.content.FileProvider;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric's stand-in for UUApplication (found as Test + the manifest's application name).
 * SoLoader's test mode keeps Fresco from loading native libraries. The share registrations that
 * LzcLibInit makes stay off native code and the network: Weibo and QQ are the stand-ins in
 * stubs/sdk, and WeChat's registerApp only looks for the WeChat app among the installed packages.
 * Each test is a new process, so FileProvider's static cache of roots, which Robolectric keeps
 * between tests, starts empty, as it does in a new process.
 */
public class TestUUApplication extends UUApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
