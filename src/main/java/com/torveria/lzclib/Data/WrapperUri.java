/*
 * Holds two Uris set once in the constructor; the getters return them as given, null included.
 */
package com.torveria.lzclib.Data;

import android.net.Uri;

/**
 * 大图Uri,附带可为空的低分辨率占位图Uri
 */
public class WrapperUri {
    private final Uri uri;
    private final Uri lowUri;

    public WrapperUri(Uri uri, Uri lowUri) {
        this.uri = uri;
        this.lowUri = lowUri;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getLowUri() {
        return lowUri;
    }
}
