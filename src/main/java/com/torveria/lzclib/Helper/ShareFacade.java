/*
 * Dispatches one share request to the QQ, WeChat or Weibo helper chosen by ShareType, and carries
 * the share payload as a Parcelable. share stores the calling ShareActivity and the data, then
 * builds a fresh helper for the chosen platform and starts it. QQ and QQ Zone use ShareToQQ with
 * scene 0 or 1, WeChat chat and moments use ShareToWX with 0 or 1, and Weibo uses ShareToWB. The
 * helpers stay in fields so the activity can reach them later, and onActivityResult must be called
 * after a QQ share so the result reaches the activity's listener.
 */
package com.torveria.lzclib.Helper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.tauth.Tencent;
import com.torveria.lzclib.Activity.ShareActivity;

import java.io.Serializable;

/**
 * 微信 qq 微博一个窗体同事唤起分享
 */
public class ShareFacade {
    private static final String TAG = "ShareFacade";

    /**
     * Set on each share call; it is also passed to Tencent as the listener in onActivityResult.
     */
    private ShareActivity context;
    private ShareData shareData;
    /**
     * Each helper field keeps only the instance from the latest share on that platform; a null
     * field means that platform has not been used through this facade.
     */
    private ShareToQQ shareToQQ;
    private ShareToWX shareToWX;
    private ShareToWB shareToWB;

    public void share(ShareActivity context, ShareType shareType, ShareData shareData) {

        this.context = context;
        this.shareData = shareData;

        switch (shareType) {
            case TYPE_QQ:
                // The activity itself is passed as the IUiListener, so QQ results come back to
                // ShareActivity.
                shareToQQ = new ShareToQQ(shareData, context);
                shareToQQ.share(context, 0, ShareManager.getQQAppId(context));
                break;
            case TYPE_WX:
                shareToWX = new ShareToWX(shareData);
                shareToWX.share(context, 0, ShareManager.getWXAppId(context));
                break;
            case TYPE_WB:
                shareToWB = new ShareToWB(shareData);
                shareToWB.share(context);
                break;
            case TYPE_WX_Circle:
                shareToWX = new ShareToWX(shareData);
                shareToWX.share(context, 1, ShareManager.getWXAppId(context));
                break;
            case TYPE_QQ_ZONE:
                shareToQQ = new ShareToQQ(shareData, context);
                shareToQQ.share(context, 1, ShareManager.getQQAppId(context));
                break;
            default:
                break;
        }
    }

    public ShareData getShareData() {
        return shareData;
    }

    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    //QQ分享的结果需在onActivityResult()中交给Tencent.onActivityResultData处理
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only when a QQ helper exists, that is after a TYPE_QQ or TYPE_QQ_ZONE share;
        // WeChat and Weibo results never pass through here.
        if (shareToQQ != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, context);
        }
    }

    public ShareToQQ getShareToQQ() {
        return shareToQQ;
    }

    public ShareToWB getShareToWB() {
        return shareToWB;
    }

    public ShareToWX getShareToWX() {
        return shareToWX;
    }


    //分享的类型
    public enum ShareType implements Serializable {
        TYPE_QQ,
        TYPE_WX,
        TYPE_WB,
        TYPE_QQ_ZONE,
        TYPE_WX_Circle,
    }

    public static final class ShareData implements Parcelable {

        /**
         * 纯文字 纯图片 图文 视频
         */
        public enum ShareDateType {
            TEXT,
            IMG,
            TEXT_AND_IMG,
            VIDEO,
        }

        public ShareDateType type;//分享类型
        public String title;//分享标题 所有
        public String shareContent;//分享内容 所有
        public String shareUrl;//分享URL
        public String shareImgPath;//分享封面（在线图片地址）
        public String shareImgPathLocal;//分享封面（本地图片地址）
        public String appName;//qq
        public String videoPath;//视频地址
        /**
         * Bitmap sent as the WeChat thumbnail for TEXT_AND_IMG and VIDEO shares; it is parceled
         * along with the other fields.
         */
        public Bitmap wxThumbData;//分享缩略图 wx


        //构造函数：初始化部分内容
        public ShareData(ShareDateType type, String appName, String title) {
            this.type = type;
            this.appName = appName;
            this.title = title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The type travels as its enum ordinal, with -1 standing for null. Values must be
            // written in exactly the order the Parcel constructor reads them, so adding a field
            // means changing both methods together.
            dest.writeInt(this.type == null ? -1 : this.type.ordinal());
            dest.writeString(this.title);
            dest.writeString(this.shareContent);
            dest.writeParcelable(this.wxThumbData, flags);
            dest.writeString(this.shareUrl);
            dest.writeString(this.shareImgPathLocal);
            dest.writeString(this.shareImgPath);
            dest.writeString(this.appName);
            dest.writeString(this.videoPath);
        }

        protected ShareData(Parcel in) {
            int tmpType = in.readInt();
            // Maps the ordinal back through values(), so reading -1 restores a null type.
            this.type = tmpType == -1 ? null : ShareDateType.values()[tmpType];
            this.title = in.readString();
            this.shareContent = in.readString();
            this.wxThumbData = in.readParcelable(Bitmap.class.getClassLoader());
            this.shareUrl = in.readString();
            this.shareImgPathLocal = in.readString();
            this.shareImgPath = in.readString();
            this.appName = in.readString();
            this.videoPath = in.readString();
        }

        /**
         * Required by Parcelable so ShareData can be rebuilt from a Parcel, for example when it is
         * carried in an Intent.
         */
        public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
            @Override
            public ShareData createFromParcel(Parcel source) {
                return new ShareData(source);
            }

            @Override
            public ShareData[] newArray(int size) {
                return new ShareData[size];
            }
        };
    }
}
