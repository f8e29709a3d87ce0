/*
 * Bridges OkHttp's callback, which runs off the main thread, to methods that run on the main
 * thread of the given Context. Each outcome becomes a Message with a code in `what`. The Handler
 * turns that code back into a call to onSuccess, onHttpFail, onExceptionFail or onUploadProgress.
 * Upload progress takes the same route through the listener held in onUploadProgress.
 * cancelAllRequest only drops results still waiting in the queue.
 */
package com.torveria.lzclib.Helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class HandlerCallBack implements Callback {
    private Handler handler;
    private Context context;
    /**
     * Defaults to onUpLoadProgressThread, so progress reported on any thread is posted to the main
     * thread.
     */
    private ProxyRequestBody.onUploadProgress onUploadProgress;

    /**
     * 콜백을 주 스레드로 전달합니다
     * @param context 주 스레드 Looper를 얻는 데 사용하는 Context
     */
    public HandlerCallBack(Context context) {
        this.context = context;
        onUploadProgress = this::onUpLoadProgressThread;
        // Bound to the main Looper, so handleMessage runs on the main thread whichever thread sent
        // the message.
        handler = new Handler(this.context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Codes: 0 carries the body text, 1 the HTTP status as a string, 2 an Integer
                // progress, 3 the exception text. Other codes are ignored.
                if (msg.what == 0) {
                    HandlerCallBack.this.onSuccess((String) msg.obj);//성공

                } else if (msg.what == 1) {
                    HandlerCallBack.this.onHttpFail((String) msg.obj);//실패
                } else if (msg.what == 2) {
                    HandlerCallBack.this.onUploadProgress((Integer) msg.obj);//진행률
                } else if (msg.what == 3) {
                    HandlerCallBack.this.onExceptionFail((String) msg.obj);//예외 실패
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A cancelled call reports nothing, so cancelling never shows up as an exception failure.
        if (null == call || !call.isCanceled()) {
            Message message = handler.obtainMessage();
            message.what = 3;
            message.obj = e.toString();
            handler.sendMessage(message);
        }

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException, FileNotFoundException {

        Message message = handler.obtainMessage();
        if (response.isSuccessful()) {
            message.what = 0;
            // The body is read here, off the main thread; a success without a body delivers "".
            // A read that breaks off is reported as an exception failure.
            try {
                if(null!=response.body())
                    message.obj = response.body().string();
                else message.obj="";
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }
        } else {
            message.what = 1;
            // A status such as 404 arrives as "404". The body is never read, so the response is
            // closed here.
            message.obj = response.code() + "";
            response.close();
        }
        handler.sendMessage(message);
    }

    public abstract void onSuccess(String json);

    public abstract void onHttpFail(String error);

    /**
     * Safe to call from a background thread; the progress value is delivered later through
     * onUploadProgress on the main thread.
     */
    public void onUpLoadProgressThread(int progress) {
        Message message = handler.obtainMessage();
        message.what = 2;
        message.obj = progress;
        handler.sendMessage(message);
    }

    /**
     * Does nothing by default; override it to receive progress on the main thread.
     */
    public void onUploadProgress(int progress) {

    }

    public abstract void onExceptionFail(String error);

    /**
     * Only removes messages already queued. Calls in flight keep running, and results sent after
     * this are still delivered.
     */
    public void cancelAllRequest() {
        if (null != handler) handler.removeCallbacksAndMessages(null);
    }

    public ProxyRequestBody.onUploadProgress getOnUploadProgress() {
        return onUploadProgress;
    }

    /**
     * A replacement listener takes the place of onUpLoadProgressThread, so onUploadProgress is no
     * longer called unless the new listener forwards to it.
     */
    public void setOnUploadProgress(ProxyRequestBody.onUploadProgress onUploadProgress) {
        this.onUploadProgress = onUploadProgress;
    }
}
