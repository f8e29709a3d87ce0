/*
 * Ties the share flow together for the calling app. It starts ShareActivity for a request,
 * registers the WeChat and Weibo SDKs from manifest meta-data, and turns result broadcasts into
 * ShareCallBack calls. registerShare has to be listening before a result is broadcast, and
 * unRegisterShare should get the same context. WeChat responses arrive through onWXCallbackDo,
 * which hands them to ShareActivity as a Bundle. App ids are read from the application's meta-data
 * by the get*AppId methods, which ShareFacade also uses.
 */
package com.torveria.lzclib.Helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torveria.lzclib.Activity.ShareActivity;
import com.torveria.lzclib.Untils.StringManagerUtil;

public class ShareManager {
    private BroadcastReceiver broadcastReceiver;
    private ShareCallBack shareCallBack;


    public ShareManager(ShareCallBack shareCallBack) {
        this.shareCallBack = shareCallBack;
    }

    public void share(Activity context, ShareFacade.ShareType shareType, ShareFacade.ShareData shareData) {
        ShareActivity.share(context, shareType, shareData);
    }

    /**
     * A null response is ignored; otherwise the response is flattened into a Bundle under
     * share_wx_callback_data and ShareActivity is started with it.
     */
    public static void onWXCallbackDo(Context context, BaseResp baseResp) {
        if (baseResp != null) {
            Bundle bundle = new Bundle();
            baseResp.toBundle(bundle);
            Intent intent = new Intent();
            intent.setClass(context, ShareActivity.class);
            intent.putExtra("share_wx_callback_data", bundle);
            context.startActivity(intent);
        }
    }

    public void registerShare(Context context) {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                if (data != null) {
                    // Status 0 means success, 1 means cancel, and 2 means error with the message
                    // in statusErrorStr. A missing status reads as -1 and, like any other value,
                    // triggers no callback.
                    int status = data.getIntExtra("status", -1);
                    switch (status) {
                        case 0://成功
                            shareCallBack.shareSucceed();
                            break;
                        case 1://取消
                            shareCallBack.shareCancel();
                            break;
                        case 2://错误
                            shareCallBack.shareFail(data.getStringExtra("statusErrorStr"));
                            break;
                    }
                }
            }
        };
        // The action ends with the context tag, so this receiver only hears broadcasts sent with
        // the same tag as the registering context.
        context.registerReceiver(broadcastReceiver, new IntentFilter("com.torveria.share_activity_callback_action"
                + StringManagerUtil.getContextTag(context)));
    }

    public void unRegisterShare(Context context) {
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Only Weibo and WeChat are registered here; QQ is not, because ShareToQQ creates its Tencent
     * instance on every share.
     */
    public static void initShare(Context context, boolean inWB, boolean inWX) {
        if (inWB) {
            registerWeibo(context, getWBAppId(context));
        }
        if (inWX) {
            registerWX(context, getWXAppId(context));
        }
    }

    /**
     * Returns null after printing the trace when the package lookup fails; the id getters then
     * fall back to an empty string.
     */
    private static ApplicationInfo getApplicationInfo(Context context) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static String getQQAppId(Context context) {
        ApplicationInfo info = getApplicationInfo(context);
        String appId = "";
        if (info != null && info.metaData != null) {
            // The id is stored as an integer meta-data value and appended to an empty string, so
            // 1234 becomes "1234"; without info or meta-data the result stays empty.
            appId += info.metaData.getInt("qq_appId");
        }
        return appId;
    }

    public static String getWXAppId(Context context) {
        ApplicationInfo info = getApplicationInfo(context);
        String appId = "";
        if (info != null && info.metaData != null) {
            // WeChat's id is read with getString, so it must be declared as a string value; an
            // absent key yields null rather than an empty string.
            appId = info.metaData.getString("wx_appId");
        }
        return appId;
    }

    public static String getWBAppId(Context context) {
        ApplicationInfo info = getApplicationInfo(context);
        String appId = "";
        if (info != null && info.metaData != null) {
            // Read as an integer and turned into its decimal string, as for QQ.
            appId += info.metaData.getInt("wb_appId");
        }
        return appId;
    }


    private static void registerWeibo(Context context, String appId) {
        try {
            // Registration is skipped when CheckNull reports the id as missing, and any SDK
            // exception is printed and swallowed so initShare does not throw.
            if (!StringManagerUtil.CheckNull(appId)) {
                // 创建微博实例
                AuthInfo mAuthInfo = new AuthInfo(context, appId, "https://api.weibo.com/oauth2/default.html", "all");
                WbSdk.install(context, mAuthInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void registerWX(Context context, String appId) {
        try {
            // The API is created with signature checking on and is then registered under the same
            // id; failures are only printed.
            if (!StringManagerUtil.CheckNull(appId)) {
                // 通过WXAPIFactory工厂，获取IWXAPI的实例
                IWXAPI mWxApi = WXAPIFactory.createWXAPI(context, appId, true);
                // 将该app注册到微信
                mWxApi.registerApp(appId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the results decoded by the receiver set up in registerShare; shareFail gets the
     * statusErrorStr text, which may be null.
     */
    public interface ShareCallBack {
        void shareSucceed();

        void shareCancel();

        void shareFail(String msg);
    }
}
