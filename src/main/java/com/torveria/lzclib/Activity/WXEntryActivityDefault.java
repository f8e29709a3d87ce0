/*
 * Takes callbacks from the WeChat SDK. onCreate and onNewIntent both hand the current intent to an
 * IWXAPI built with the app id from ShareManager, and that API then calls onReq or onResp on this
 * activity. Every path ends in finish, so the screen never stays open after a callback.
 */
package com.torveria.lzclib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torveria.lzclib.Helper.ShareManager;

/**
 * Base of the app's wxapi.WXEntryActivity, which WeChat starts with its answers. A share answer
 * goes back to ShareActivity; the screen closes once the answer is handled.
 */
public class WXEntryActivityDefault extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api is created only here and reused by onNewIntent, so onNewIntent depends on
        // onCreate having run first.
        api = WXAPIFactory.createWXAPI(this, ShareManager.getWXAppId(this));
        // A false result means the intent was not handled, so no onReq or onResp will close the
        // activity and it closes itself here.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest callback rather than the intent
        // that first started the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only send-message answers reach ShareManager; any other response type is dropped, but
        // the activity still closes.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            ShareManager.onWXCallbackDo(this, baseResp);
        }
        finish();
    }
}
