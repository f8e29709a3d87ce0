/*
 * Declares the callbacks a download reports to: start, progress, pause, finished file, error
 * message and deletion.
 */
package com.torveria.lzclib.Helper;

import java.io.File;

public interface DownloadMsgCallBack {
    void onStart();
    void onProgress(int progress);
    void onPause();
    void onEnd(File file);
    void onError(String msg);
    void onDelete();
    
}
