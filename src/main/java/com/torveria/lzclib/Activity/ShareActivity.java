/*
 * Runs one share per launch. share() passes the type, the data and the caller's context tag, and
 * handleIntent hands them to ShareFacade. The platform answers through the listener methods or,
 * for WeChat, through a later intent carrying share_wx_callback_data. Every outcome goes through
 * sendResult, which broadcasts on an action suffixed with the caller's tag and then finishes the
 * screen.
 */
package com.torveria.lzclib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.torveria.lzclib.Helper.ShareFacade;
import com.torveria.lzclib.Untils.StringManagerUtil;

/**
 * Invisible screen that runs one share through ShareFacade and receives the platform's answer
 * (QQ and Weibo through their listeners, WeChat through ShareManager.onWXCallbackDo). The answer
 * is broadcast to the caller's ShareManager as "status" 0 success, 1 cancel, 2 error, and the
 * screen closes.
 */
public class ShareActivity extends Activity implements IUiListener, WbShareCallback {
    private ShareFacade shareFacade = new ShareFacade();
    //发起分享的页面标识，用于回调广播
    private String callerTag;

    public static void share(Activity context, ShareFacade.ShareType shareType, ShareFacade.ShareData shareData) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("shareType", shareType);
        intent.putExtra("shareData", shareData);
        intent.putExtra("callerTag", StringManagerUtil.getContextTag(context));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the latest intent, here the WeChat answer.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Bundle wxData = intent.getBundleExtra("share_wx_callback_data");
        // A WeChat answer returns before callerTag is read, so the field keeps the tag from the
        // intent that started the share.
        if (wxData != null) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp(wxData);
            // ERR_OK maps to status 0 and a user cancel to 1; every other code maps to 2 with
            // WeChat's error text.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                sendResult(0, null);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                sendResult(1, null);
            } else {
                sendResult(2, resp.errStr);
            }
            return;
        }
        callerTag = intent.getStringExtra("callerTag");
        try {
            shareFacade.share(this, (ShareFacade.ShareType) intent.getSerializableExtra("shareType"),
                    (ShareFacade.ShareData) intent.getParcelableExtra("shareData"));
        } catch (RuntimeException e) {
            // ShareToQQ refuses data that lacks a required field.
            sendResult(2, e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Platform results that come back as activity results are passed on to ShareFacade.
        shareFacade.onActivityResult(requestCode, resultCode, data);
    }

    private void sendResult(int status, String errorStr) {
        // The action is the fixed prefix plus callerTag, so only receivers registered for that tag
        // get the status.
        Intent intent = new Intent("com.torveria.share_activity_callback_action" + callerTag);
        intent.putExtra("status", status);
        intent.putExtra("statusErrorStr", errorStr);
        sendBroadcast(intent);
        // Every outcome closes this invisible screen, so each launch handles one share.
        finish();
    }

    @Override
    public void onComplete(Object response) {
        sendResult(0, null);
    }

    @Override
    public void onError(UiError error) {
        sendResult(2, error.errorMessage);
    }

    @Override
    public void onCancel() {
        sendResult(1, null);
    }

    @Override
    public void onWbShareSuccess() {
        sendResult(0, null);
    }

    @Override
    public void onWbShareCancel() {
        sendResult(1, null);
    }

    @Override
    public void onWbShareFail() {
        sendResult(2, "微博分享失败");
    }
}
