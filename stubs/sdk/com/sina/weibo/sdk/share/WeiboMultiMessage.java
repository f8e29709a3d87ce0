// Stand-in for the Weibo SDK's share message; only what the library sets.
package com.sina.weibo.sdk.share;

public class WeiboMultiMessage {
    public String text;
    public String imagePath;
}
