package com.torveria.lzclib.Helper;

import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.share.WeiboMultiMessage;
import com.torveria.lzclib.Activity.ShareActivity;

/**
 * Builds a Weibo message from ShareData and shares it through the Weibo SDK; the result goes to
 * the ShareActivity. The app key is registered once by ShareManager.initShare.
 */
public class ShareToWB {
    private ShareFacade.ShareData shareData;

    public ShareToWB(ShareFacade.ShareData shareData) {
        this.shareData = shareData;
    }

    public void share(ShareActivity activity) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        switch (shareData.type) {
            case TEXT:
                message.text = shareData.shareContent;
                break;
            case IMG:
                message.imagePath = shareData.shareImgPathLocal;
                break;
            case TEXT_AND_IMG:
                // A Weibo post carries the link in its text.
                message.text = shareData.shareContent + " " + shareData.shareUrl;
                message.imagePath = shareData.shareImgPathLocal;
                break;
            case VIDEO:
                message.text = shareData.shareContent + " " + shareData.videoPath;
                break;
        }
        new WbShareHandler(activity).shareMessage(message, activity);
    }
}
