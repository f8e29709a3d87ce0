/*
 * Builds the Bundle that the Tencent QQ SDK expects and sends one share, either to a QQ friend or
 * to QQ Zone. share creates a Tencent instance from the app id on every call. It takes the friend
 * path for type 0 and the Zone path for any other value. Both paths check required fields first
 * and throw a RuntimeException when one is missing, then fill keys according to ShareData.type and
 * pass the stored IUiListener to the SDK. The context passed in must be an Activity, because both
 * paths cast it.
 */
package com.torveria.lzclib.Helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.torveria.lzclib.Untils.StringManagerUtil;

import java.util.ArrayList;

public class ShareToQQ {
    private static final String TAG = "ShareFacade_QQ";
    private ShareFacade.ShareData shareData;
    private IUiListener iUiListener;

    public ShareToQQ(ShareFacade.ShareData shareData, IUiListener iUiListener) {
        this.shareData = shareData;
        this.iUiListener = iUiListener;
    }

    public void share(Context context, int type, String appId) {
        //获取QQ实例
        Tencent mTencent = Tencent.createInstance(appId, context);

        if (type == 0) {
            shareToQQFriend(context, shareData, mTencent);
        } else {
            shareToQQZone(context, shareData, mTencent);
        }
    }


    /**
     * QQ好友分享过程
     */
    private void shareToQQFriend(Context context, ShareFacade.ShareData shareData, Tencent mTencent) {
        // appName and title are required for every friend share; if either is missing, an
        // exception stops the share before the SDK is called.
        if (StringManagerUtil.CheckNull(shareData.appName) || StringManagerUtil.CheckNull(shareData.title)) {
            throw new RuntimeException("缺少必要参数");
        }

        Bundle bundle = new Bundle();
        bundle.putString("appName", shareData.appName); //必填
        bundle.putString("title", shareData.title); //必填


        // TEXT and TEXT_AND_IMG both send req_type 1 with summary and targetUrl, and IMG sends 5
        // with only the local image. VIDEO matches no branch, so its bundle carries just appName
        // and title.
        if (shareData.type == ShareFacade.ShareData.ShareDateType.TEXT) {
            bundle.putInt("req_type", 1);//必填
            bundle.putString("summary", shareData.shareContent);//可选
            bundle.putString("targetUrl", shareData.shareUrl);//纯文字可选
        }

        if (shareData.type == ShareFacade.ShareData.ShareDateType.IMG) {
            bundle.putInt("req_type", 5);//必填
            bundle.putString("imageLocalUrl", shareData.shareImgPathLocal);//纯图片必填
        }

        if (shareData.type == ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG) {
            bundle.putInt("req_type", 1);//必填
            bundle.putString("summary", shareData.shareContent);//可选
            bundle.putString("targetUrl", shareData.shareUrl);//纯文字可选
            //图文  两种方式
            if (!StringManagerUtil.CheckNull(shareData.shareImgPathLocal)) {
                bundle.putString("imageLocalUrl", shareData.shareImgPathLocal);
            } else {
                bundle.putString("imageUrl", shareData.shareImgPath);
            }
        }
        mTencent.shareToQQ((Activity) context, bundle, iUiListener);
    }


    /**
     * QQ空间分享过程
     */
    private void shareToQQZone(Context context, ShareFacade.ShareData shareData, Tencent mTencent) {
        // Zone also needs a target URL, and plain text is refused outright.
        if (StringManagerUtil.CheckNull(shareData.shareUrl) ||
                StringManagerUtil.CheckNull(shareData.appName) ||
                StringManagerUtil.CheckNull(shareData.title)) {
            throw new RuntimeException("缺少必要参数");
        }
        if (shareData.type == ShareFacade.ShareData.ShareDateType.TEXT) {
            throw new RuntimeException("qq空间不支持纯文字");
        }
        Bundle bundle = new Bundle();

        bundle.putString("title", shareData.title);//必填
        bundle.putString("targetUrl", shareData.shareUrl);//必填
        bundle.putString("appName", shareData.appName); //必填

        // The SDK takes a list here, but only one path is ever added: the local one if set,
        // otherwise the online one.
        ArrayList<String> localImgPaths = new ArrayList<>();
        //图文  两种方式
        if (!StringManagerUtil.CheckNull(shareData.shareImgPathLocal)) {
            localImgPaths.add(shareData.shareImgPathLocal);
            bundle.putStringArrayList("imageLocalUrl", localImgPaths);
        } else {
            localImgPaths.add(shareData.shareImgPath);
            bundle.putStringArrayList("imageUrl", localImgPaths);
        }

        // VIDEO sets no req_type; IMG sends 5, and TEXT_AND_IMG sends 1 plus the summary.
        if (shareData.type == ShareFacade.ShareData.ShareDateType.IMG) {
            bundle.putInt("req_type", 5);//必填
        }
        if (shareData.type == ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG) {
            bundle.putInt("req_type", 1);//必填
            bundle.putString("summary", shareData.shareContent);//可选
        }

        mTencent.shareToQzone((Activity) context, bundle, iUiListener);
    }

}
