/*
 * A task is set up with the setters and registered by build() in DownLoadManger. startDownload
 * sends an OkHttp request and streams the body into targetFilePath on OkHttp's thread. State
 * changes (Loading, Finish, Fail) are saved as they happen, while events go through post to every
 * registered callback on the main looper. The running flag, guarded by the task's monitor, blocks
 * a second start until the current request ends.
 */
package com.torveria.lzclib.Helper;

import android.content.Context;
import android.os.Handler;

import com.torveria.lzclib.Data.DownLoadMsg;
import com.torveria.lzclib.Data.DownLoadMsg.DownLoadState;
import com.torveria.lzclib.Data.OkHttpInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One file download over OkHttp. Its state is saved through DownLoadManger, and callbacks run on
 * the main thread.
 */
public class DownloadTask {
    private final DownLoadMsg downLoadMsg;
    private final List<DownloadMsgCallBack> callBacks = new CopyOnWriteArrayList<>();
    private boolean running;
    private Handler handler;

    public DownloadTask() {
        downLoadMsg = new DownLoadMsg();
        downLoadMsg.uuid = UUID.randomUUID().toString();
        // By default both breakPoint and allowMobile are true.
        downLoadMsg.config = new DownLoadConfig(true, true);
    }

    /**
     * Rebuilds a task from a saved message. Callbacks are not saved, so listeners must register
     * again.
     */
    DownloadTask(DownLoadMsg downLoadMsg) {
        this.downLoadMsg = downLoadMsg;
    }

    public static DownloadTask getByUuid(String uuid) {
        return DownLoadManger.get(uuid);
    }

    public DownloadTask setTargetFilePath(String targetFilePath) {
        downLoadMsg.targetFilePath = targetFilePath;
        return this;
    }

    public DownloadTask setUrl(String url) {
        downLoadMsg.url = url;
        return this;
    }

    public DownloadTask setConfig(DownLoadConfig config) {
        downLoadMsg.config = config;
        return this;
    }

    public DownloadTask build() {
        DownLoadManger.save(this);
        return this;
    }

    public DownLoadMsg getDownLoadMsg() {
        return downLoadMsg;
    }

    public boolean checkDownLoadFinish() {
        // The Finish state alone is not enough: if the file was deleted, the task downloads again.
        return downLoadMsg.currentState == DownLoadState.Finish && new File(downLoadMsg.targetFilePath).exists();
    }

    public void registerMsgCallBack(DownloadMsgCallBack callBack) {
        callBacks.add(callBack);
    }

    /**
     * 开始或继续下载;已在下载时不做任何事
     */
    public synchronized void startDownload(Context context) {
        if (running)
            return;
        // The handler is created on each start, and post depends on it, so no event can be sent
        // before startDownload.
        handler = new Handler(context.getMainLooper());
        final File file = new File(downLoadMsg.targetFilePath);
        // A finished task only reports onEnd; it sends no request and changes no state.
        if (checkDownLoadFinish()) {
            post(callBack -> callBack.onEnd(file));
            return;
        }
        running = true;
        // have counts bytes already on disk, used only with breakPoint. For example, 4000 bytes
        // gives the header "Range: bytes=4000-".
        final long have = downLoadMsg.config.breakPoint && file.exists() ? file.length() : 0;
        Request.Builder request = new Request.Builder().url(downLoadMsg.url);
        if (have > 0)
            request.header("Range", "bytes=" + have + "-");
        changeState(DownLoadState.Loading);
        post(callBack -> callBack.onStart());
        // The Callback methods run on OkHttp's thread, so every listener event below goes through
        // post.
        OkHttpInstance.getClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the body on every path, including the non-success
                // return.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        fail("HTTP " + response.code());
                        return;
                    }
                    // Only a 206 answer continues the file; a full answer rewrites it.
                    boolean append = response.code() == 206;
                    // A 200 answer rewrites the file from 0 even when have > 0.
                    long done = append ? have : 0;
                    // total is -1 when the length is unknown, which skips progress. For example,
                    // have 4000 and a 206 body of 6000 give total 10000.
                    long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
                    int lastProgress = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // An event is posted only when the whole percent changes. For example,
                            // done 5000 of total 10000 gives 50.
                            if (total > 0 && (int) (done * 100 / total) != lastProgress) {
                                // The final copy lets the lambda capture the value.
                                final int progress = lastProgress = (int) (done * 100 / total);
                                post(callBack -> callBack.onProgress(progress));
                            }
                        }
                    }
                    // Finish is saved before running is cleared, so a start after this point sees
                    // a finished task.
                    changeState(DownLoadState.Finish);
                    synchronized (DownloadTask.this) {
                        running = false;
                    }
                    post(callBack -> callBack.onEnd(file));
                } catch (IOException e) {
                    // A read or write error marks the task Fail. The partial file stays, so the
                    // next start can continue it when breakPoint is set.
                    fail(e.toString());
                }
            }
        });
    }

    private void fail(final String msg) {
        synchronized (this) {
            // running is cleared under the lock so startDownload can be called again.
            running = false;
        }
        changeState(DownLoadState.Fail);
        post(callBack -> callBack.onError(msg));
    }

    private interface Event {
        void send(DownloadMsgCallBack callBack);
    }

    private void post(Event event) {
        // The loop runs on the main thread; the copy-on-write list lets callbacks register while
        // it iterates.
        handler.post(() -> {
            for (DownloadMsgCallBack callBack : callBacks) event.send(callBack);
        });
    }

    private void changeState(DownLoadState state) {
        downLoadMsg.currentState = state;
        // Every change goes through DownLoadManger.save, which also refreshes the in-memory map.
        DownLoadManger.save(this);
    }
}
