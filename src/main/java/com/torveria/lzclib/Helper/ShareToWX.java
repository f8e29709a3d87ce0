/*
 * Turns a ShareData into a WeChat SendMessageToWX request and sends it through the WeChat API. The
 * int type picks the scene: 0 for chat, 1 for moments, 2 for favorites. ShareData.type picks the
 * media object: text, a compressed local image with a small thumbnail, a web page, or a video URL.
 * Title and description are always copied from the data. Exceptions while building images are
 * printed and the request is still sent, except when the local image decodes to null, in which
 * case nothing is sent.
 */
package com.torveria.lzclib.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torveria.lzclib.Untils.FileUntil;

import java.io.File;

public class ShareToWX {
    private static final String TAG = "ShareFacade_WX";

    private ShareFacade.ShareData shareData;

    public ShareToWX(ShareFacade.ShareData shareData) {
        this.shareData = shareData;
    }

    public void share(Context context, int type, String appId) {

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);

        WXMediaMessage msg = new WXMediaMessage();

        // Each request is tagged with share_wx followed by the current time in milliseconds.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("share_wx");
        req.scene = getSceneByType(type);
        req.message = msg;

        msg.title = shareData.title;
        msg.description = shareData.shareContent;

        //纯文本
        if (shareData.type == ShareFacade.ShareData.ShareDateType.TEXT) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = shareData.shareContent;
            msg.mediaObject = textObj;
        }

        //纯图片
        if (shareData.type == ShareFacade.ShareData.ShareDateType.IMG) {
            try {
                //本地图片压缩后得到的
                Bitmap bmp = FileUntil.getBitmapFromUri(context, Uri.fromFile(new File(shareData.shareImgPathLocal)), 512, 512);
                if (bmp == null) {
                    return;
                }
                // A 50 by 50 copy becomes the thumbnail bytes, while the larger bitmap is sent as
                // the image itself.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 50, 50, true);

                WXImageObject imageObject = new WXImageObject(bmp);
                msg.mediaObject = imageObject;
                msg.thumbData = FileUntil.bmpToByteArray(thumbBmp, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //图文/视频
        if (shareData.type == ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG ||
                shareData.type == ShareFacade.ShareData.ShareDateType.VIDEO) {

            // 设置缩略图
            try {
                // The thumbnail comes from the caller-provided wxThumbData; if conversion throws,
                // the message goes out without a thumbnail.
                msg.thumbData = FileUntil.bmpToByteArray(shareData.wxThumbData, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (shareData.type == ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG) {
                // init WXWebpageObject
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareData.shareUrl;
                msg.mediaObject = webpage;
            }

            if (shareData.type == ShareFacade.ShareData.ShareDateType.VIDEO) {
                WXVideoObject wxVideoObject = new WXVideoObject();
                wxVideoObject.videoUrl = shareData.videoPath;

                msg.mediaObject = wxVideoObject;

            }
        }


        api.sendReq(req);
    }

    private static String buildTransaction(final String type) {
        // A null type yields only the millisecond timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * 0好友 1朋友圈 2收藏
     */
    private static int getSceneByType(int type) {
        // 0 and any unknown value fall back to a chat session; ShareFacade only ever passes 0 or
        // 1.
        int scene = SendMessageToWX.Req.WXSceneSession;
        switch (type) {
            case 1:// 分享到朋友圈
                scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 2:// 分享到收藏
                scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
        }
        return scene;
    }


}
