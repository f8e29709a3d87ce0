package com.ixnevan.youyoucar;

import android.app.Application;

import com.torveria.lzclib.Helper.LzcLibInit;

/**
 * Sets up the lib (HTTP client, images, storage, sharing, logging) before any screen starts.
 */
public class UUApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LzcLibInit.initApp(this, new LzcLibInit.Config());
    }
}
