package com.ixnevan.youyoucar;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's stand-in for UUApplication (found as Test + the manifest's application name).
 * SoLoader's test mode keeps Fresco from loading native libraries. The share registrations that
 * LzcLibInit makes stay off native code and the network: Weibo and QQ are the stand-ins in
 * stubs/sdk, and WeChat's registerApp only looks for the WeChat app among the installed packages.
 */
public class TestUUApplication extends UUApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
