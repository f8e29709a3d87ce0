/*
 * Holds a static client. InitOkHttpClient builds one with a disk cache and setClient replaces it;
 * getClient returns null until one of them has run. DownloadTask sends its requests through
 * getClient.
 */
package com.torveria.lzclib.Data;

import android.app.Application;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient the library sends its requests and image loads through.
 */
public class OkHttpInstance {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    private static OkHttpClient client;

    public static void InitOkHttpClient(Application app) {
        // The cache lives in an "okhttp" folder under the app cache dir; calling this again
        // replaces any client set before.
        client = new OkHttpClient.Builder()
                .cache(new Cache(new File(app.getCacheDir(), "okhttp"), CACHE_SIZE))
                .build();
    }

    public static void setClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getClient() {
        return client;
    }
}
