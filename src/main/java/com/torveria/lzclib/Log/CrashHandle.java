/*
 * Installs itself, through init, as the process-wide default handler for uncaught exceptions,
 * keeping the given context and the previous default handler. For each uncaught throwable it
 * prints the trace, logs it to Logcat under the tag "lzc", renders the stack trace to a string and
 * hands it with the context to the registered CrashCallBack.
 */
package com.torveria.lzclib.Log;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandle implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context context;

    /**
     * 初始化CrashHandler,配置工作
     */
    public void init(Context context) {
        this.context = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        Log.e("lzc", "", ex);
        handleException(thread, ex);
    }


    private void handleException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        // When no callback has been set, the rendered stack text is dropped; LogManager.initLog
        // registers one that queues a crash log entry.
        if (crashCallBack != null) {
            crashCallBack.crash(context, sw.toString());
        }

    }

    public void setCrashCallBack(CrashCallBack crashCallBack) {
        this.crashCallBack = crashCallBack;
    }

    private CrashCallBack crashCallBack;

    public interface CrashCallBack {
        void crash(Context context, String errorMsg);
    }
}
