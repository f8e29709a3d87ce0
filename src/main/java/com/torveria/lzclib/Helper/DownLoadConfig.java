/*
 * Immutable options stored with each DownLoadMsg; DownloadTask reads breakPoint to decide whether
 * to continue an existing file.
 */
package com.torveria.lzclib.Helper;

import java.io.Serializable;

/**
 * 下载配置
 */
public class DownLoadConfig implements Serializable {
    //断点续传:已下载的部分保留,从其后继续
    public final boolean breakPoint;
    //允许用移动网络下载
    public final boolean allowMobile;

    public DownLoadConfig(boolean breakPoint, boolean allowMobile) {
        this.breakPoint = breakPoint;
        this.allowMobile = allowMobile;
    }
}
