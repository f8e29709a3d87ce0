/*
 * Serializable so DownLoadManger can store the whole record in LzcDbHelper; DownloadTask moves
 * currentState on from its starting value Wait.
 */
package com.torveria.lzclib.Data;

import com.torveria.lzclib.Helper.DownLoadConfig;

import java.io.Serializable;

/**
 * 下载任务的状态,按uuid保存
 */
public class DownLoadMsg implements Serializable {
    public enum DownLoadState {
        Wait, Loading, Pause, Finish, Fail
    }

    public String uuid;
    public String url;
    public String targetFilePath;
    public DownLoadConfig config;
    public DownLoadState currentState = DownLoadState.Wait;
}
