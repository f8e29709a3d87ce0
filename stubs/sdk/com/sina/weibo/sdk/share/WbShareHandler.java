// Stand-in for the Weibo SDK's share handler; only what the library calls.
// It cannot reach the Weibo app, so every share answers as when Weibo is not on the phone.
package com.sina.weibo.sdk.share;

import android.app.Activity;

public class WbShareHandler {
    public WbShareHandler(Activity activity) {
    }

    public void shareMessage(WeiboMultiMessage message, WbShareCallback callback) {
        callback.onWbShareFail();
    }
}
