// Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.AuthInfo; only what the library calls.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The app key, redirect page and scope the app registers with Weibo.
 */
public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
