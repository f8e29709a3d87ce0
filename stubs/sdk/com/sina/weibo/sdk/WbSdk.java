// Stand-in for the old Weibo SDK's com.sina.weibo.sdk.WbSdk (that generation is not served); only what the library calls.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    /**
     * Nothing to register with: there is no Weibo app on the phone to hand the app key to.
     */
    public static void install(Context context, AuthInfo info) {
    }
}
