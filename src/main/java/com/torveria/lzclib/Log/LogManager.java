/*
 * Provides an eagerly created singleton that gathers typed log entries and appends them to
 * per-type files on a background HandlerThread. initLog must run before any write, read or clear
 * call, because it sets the context, starts the thread and creates the handler that every send
 * uses. Public write methods build a LogData and post it to WriteThreadHandler, which appends it
 * with a file header and entry prefix from logMsgHandle. Read requests go through the same queue,
 * and their results come back through MainHandler to the last registered ReadCallback. Operation
 * entries are buffered in memory per object until endOperationHistory queues them.
 */
package com.torveria.lzclib.Log;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.torveria.lzclib.Data.SaveData;
import com.torveria.lzclib.Helper.NetWatchdog;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.DeviceUtil;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.Untils.FunUntil;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class LogManager {
    /**
     * These are Message.what codes understood by WriteThreadHandler; the values only need to be
     * distinct.
     */
    private static final int HandleLogData = 0;
    private static final int clearLogData = 2;
    private static final int ReadLogData = 1;
    /**
     * Only one callback is held, so if two ReadLog calls are pending, both results go to the
     * callback from the later call.
     */
    private ReadCallback readCallback;
    private Context applicationContext;
    /**
     * Keyed by obj.toString(), so two objects with equal toString values share one buffer.
     */
    private Hashtable<String, LogData.Builder> operationHistory = new Hashtable<>();
    private Handler handler;
    /**
     * A null or false value makes initLog write the device info once and then set the flag to
     * true.
     */
    private SaveData<Boolean> haveUserMsg = new SaveData<>("haveUserMsg");
    private HandlerThread writeThread;
    /**
     * SimpleDateFormat is not thread-safe, and formatData runs on callers' threads as well as the
     * write thread, so each thread keeps its own instance.
     */
    private final ThreadLocal<SimpleDateFormat> simpleDateFormatLocal = new ThreadLocal<>();
    /**
     * This default handle produces the header written once at the top of a new file and the prefix
     * written before every entry; setLogMsgHandle can replace it.
     */
    private LogMsgHandle logMsgHandle = new LogMsgHandle() {
        @Override
        public LogData getFileHeadMsg(Context context, LogData logData) {
            return new LogData.Builder()
                    .addData("日志类型：" + logData.getLogType())
                    .addData("日志创建时间：" + formatData(new Date()))
                    .addData("uuid：" + DeviceUtil.getDeviceUUID(context))
                    .addData("app名称：" + DeviceUtil.getAppName(context))
                    .addData("android 版本：" + Build.VERSION.SDK_INT)
                    .addData("app版本：" + DeviceUtil.getVersionName(context))
                    .build();

        }

        @Override
        public LogData getCommentStr(Context context, LogData logData) {
            // Mobile is checked before Wi-Fi, so the label stays "none" only when neither check
            // reports a connection.
            String netStatue = "none";
            if (NetWatchdog.isMobileConnect(context)) {
                netStatue = "Mobile";
            } else if (NetWatchdog.isWifiConnect(context)) {
                netStatue = "Wifi";
            }
            return new LogData.Builder()
                    .addData("当前时间：" + formatData(new Date()))
                    .addData("当前网络状态：" + netStatue)
                    .buildHead();
        }
    };


    /**
     * Handler() binds to the looper of the thread that constructs the singleton, so read results
     * are delivered on that thread.
     */
    private Handler mainHandler = new MainHandler(this);

    private LogManager() {
    }

    private String formatData(Date date) {
        SimpleDateFormat simpleDateFormat = simpleDateFormatLocal.get();
        if (simpleDateFormat == null) {
            // The leading space in the pattern separates the formatted time from the label it is
            // appended to.
            simpleDateFormat = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            simpleDateFormatLocal.set(simpleDateFormat);
        }
        return simpleDateFormat.format(date);
    }

    private static final LogManager ourInstance = new LogManager();

    public static LogManager getInstance() {
        return ourInstance;
    }

    private CrashHandle crashHandle;

    public void initLog(Application context) {
        applicationContext = context.getApplicationContext();
        crashHandle = new CrashHandle();
        crashHandle.init(applicationContext);
        // Crash text is routed through the normal queue, so the write thread saves it and then
        // calls FunUntil.restartApp.
        crashHandle.setCrashCallBack((crashContext, errorMsg) -> writeCrashData(errorMsg));
        writeThread = new HandlerThread("write_log_thread");
        writeThread.start();
        // The handler must exist before writeUserMsg below, since sendLogMsg posts to it.
        handler = new WriteThreadHandler(writeThread.getLooper());
        if (haveUserMsg.get() == null || !haveUserMsg.get()) {//如果还没有输出过用户信息
            writeUserMsg();
            haveUserMsg.set(true);
        }

    }


    /**
     * Entries accumulate in memory only; nothing reaches a file unless endOperationHistory is
     * called with an object that has the same toString value.
     */
    public void addOperationHistory(Object obj, String actionName) { //记录操作历史  保存至内存

        LogData.Builder builder = operationHistory.get(obj.toString());
        if (builder == null) {
            builder = new LogData.Builder(applicationContext, LogType.Operation);
            operationHistory.put(obj.toString(), builder);
        }
        builder.addData("时间：" + formatData(new Date()) + "   名称：" + obj.getClass().getName() + "   " + actionName);
    }

    public void endOperationHistory(Object obj) {
        LogData.Builder builder = operationHistory.get(obj.toString());
        // A missing key just skips the write; the remove below is then a no-op.
        if (builder != null)
            sendLogMsg(builder.build());
        operationHistory.remove(obj.toString());
    }

    /**
     * quitSafely lets messages already queued finish; a later send restarts the thread through
     * checkThread.
     */
    public void stopLog() {
        if (writeThread != null)
            writeThread.quitSafely();
    }

    private void writeCrashData(String errorMsg) { //写入crash日志
        LogData logData = new LogData.Builder(applicationContext, LogType.CrashError)
                .addData("错误堆栈: " + errorMsg)
                .build();
        sendLogMsg(logData);
    }

    /**
     * A null params or e leaves the text "null" in that line of the entry, because concatenating a
     * null String yields "null".
     */
    public void writeNetError(String errorType, RequestParams params, String requestUrl, String errorMsg, Exception e) {//写入网络异常记录
        String requestParam = null;
        String errorStackInfo = null;
        if (params != null)
            requestParam = params.toString();
        if (e != null)
            errorStackInfo = handleException(e);
        LogData logData = new LogData.Builder(applicationContext, LogType.NetError)
                .addData("错误类型：" + errorType)
                .addData("请求网址：" + requestUrl)
                .addData("请求参数：" + requestParam)
                .addData("接口返回值：" + errorMsg)
                .addData("堆栈信息：" + errorStackInfo)
                .build();
        sendLogMsg(logData);
    }

    public void writeNormalException(Exception e) {
        LogData logData = new LogData.Builder(applicationContext, LogType.NormalException)
                .addData("堆栈信息：" + handleException(e))
                .build();
        sendLogMsg(logData);
    }


    public void writeNormalLog(String msg) {
        LogData logData = new LogData.Builder(applicationContext, LogType.Normal)
                .addData("日志信息：" + msg)
                .build();
        sendLogMsg(logData);
    }

    private void writeUserMsg() {
        String msg = DeviceUtil.getPhoneMessage(applicationContext);
        // Each line of the device info becomes a separate entry line.
        String[] lines = msg.split("\n");
        LogData.Builder builder = new LogData.Builder(applicationContext, LogType.UserMsg);
        for (String line : lines) {
            builder.addData(line);
        }
        sendLogMsg(builder.build());
    }

    private void sendLogMsg(LogData logData) {
        checkThread();
        handler.sendMessage(Message.obtain(handler, HandleLogData, logData));
    }

    private void sendActionMsg(LogType type, int what) {
        checkThread();
        handler.sendMessage(Message.obtain(handler, what, type));
    }

    /**
     * Synchronized so that two senders that both see a dead thread do not each start a replacement
     * thread.
     */
    private synchronized void checkThread() {
        if (!writeThread.isAlive()) {
            writeThread = new HandlerThread("write_log_thread");
            writeThread.start();
            handler = new WriteThreadHandler(writeThread.getLooper());
        }
    }

    /**
     * This returns immediately; the result arrives later through MainHandler, after any writes
     * already queued ahead of it.
     */
    public void ReadLog(LogType type, ReadCallback readCallback) {//异步读取某种日志，结果回调到主线程
        this.readCallback = readCallback;
        sendActionMsg(type, ReadLogData);
    }

    private String handleException(Throwable ex) {

        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        return sw.toString();

    }

    /**
     * One clear message is queued for each LogType, and they are processed in enum order on the
     * write thread.
     */
    public void clearLog() {
        LogType[] values = LogType.values();
        for (LogType type : values) {
            sendActionMsg(type, clearLogData);
        }
    }

    public void clearLog(LogType type) {
        sendActionMsg(type, clearLogData);
    }


    public interface ReadCallback {
        void readSucceed(String log, LogType type);
    }


    /**
     * Runs only on the write thread. On an IOException, the stack trace is printed and the entry
     * is lost without a retry.
     */
    private void writeToFile(Context context, LogData logData) {
        FileOutputStream outStream = null;
        OutputStreamWriter outWriter = null;
        BufferedWriter bufWriter = null;
        try {
            outStream = new FileOutputStream(logData.getLogFile(), true);
            // This takes an exclusive lock on the file, which is released when the stream is
            // closed in the finally block.
            outStream.getChannel().lock();
            outWriter = new OutputStreamWriter(outStream);
            bufWriter = new BufferedWriter(outWriter);
            // The check happens after the file is opened in append mode, so a new or cleared file
            // is empty and gets the header before its first entry.
            if (logData.getLogFile().length() == 0) {
                bufWriter.newLine();
                bufWriter.write(logMsgHandle.getFileHeadMsg(context, logData).log);
                bufWriter.newLine();
                bufWriter.newLine();
                bufWriter.newLine();
                bufWriter.newLine();
            }
            bufWriter.newLine();
            bufWriter.write(logMsgHandle.getCommentStr(context, logData).log);
            bufWriter.write(logData.getLog());
            bufWriter.newLine();
            bufWriter.newLine();
            bufWriter.newLine();
            bufWriter.newLine();
            bufWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufWriter != null)
                    bufWriter.close();
                if (outWriter != null)
                    outWriter.close();
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void setLogMsgHandle(LogMsgHandle logMsgHandle) {
        this.logMsgHandle = logMsgHandle;
    }


    private class WriteThreadHandler extends Handler {


        WriteThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HandleLogData) {
                LogData data = (LogData) msg.obj;
                writeToFile(applicationContext, data);
                // The entry is written and flushed before restartApp is called, so the crash text
                // is already on disk at that point.
                if (data.getLogType() == LogType.CrashError) {
                    FunUntil.restartApp(applicationContext);
                }
            } else if (msg.what == ReadLogData) {

                LogType type = (LogType) msg.obj;
                // arg1 carries the type's ordinal, and MainHandler maps it back with
                // LogType.values(); for example, NetError has ordinal 1, and values()[1] is
                // NetError.
                mainHandler.sendMessage(Message.obtain(mainHandler, 0, type.ordinal(),
                        0, LogUtil.getOriginLogFile(applicationContext, type.name())));

            } else if (msg.what == clearLogData) {
                LogType type = (LogType) msg.obj;
                try {
                    // The file is chosen by type.name(), the same key the read path uses.
                    FileUntil.clearFile(LogUtil.getOriginLogFile(applicationContext, type.name()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            super.handleMessage(msg);
        }
    }


    private static class MainHandler extends Handler {
        /**
         * A weak reference keeps the handler from holding the manager; if the manager has been
         * collected, the message is dropped.
         */
        private WeakReference<LogManager> reference;

        MainHandler(LogManager manager) {
            reference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            LogManager manager = reference.get();
            if (manager == null)
                return;
            if (manager.readCallback != null)
                manager.readCallback.readSucceed((String) msg.obj, LogType.values()[msg.arg1]);
            super.handleMessage(msg);
        }
    }

    /**
     * Each constant's name selects its log file through LogUtil.getOriginLogFile, and its ordinal
     * travels in Message.arg1 on the read path.
     */
    public enum LogType implements Serializable {
        Operation, NetError, CrashError, UserMsg, NormalException,Normal
    }
}
