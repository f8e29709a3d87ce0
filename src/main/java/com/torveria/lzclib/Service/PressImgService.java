/*
 * Compresses image files sent by bound clients through a Messenger, running at most four
 * compressions at once and keeping their estimated memory within a budget. A request carries a
 * batch of URIs, an Option and a uuid. startPress turns each readable file into a PressMsg,
 * records it under its uuid in pressMessageHash and queues it in pressMsgList. dispatchCore starts
 * queued tasks, largest first, whose estimate fits availableMemory, and each finished task returns
 * its memory and triggers another dispatch. Replies go to the latest sender's replyTo: per-file
 * errors, a path list once a batch settles, and an end signal once nothing is queued or pending.
 */
package com.torveria.lzclib.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.JavaUtils;
import com.torveria.lzclib.Untils.PressImgUntil;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 描述: 图片压缩服务，开启线程 监测内存
 */


public class PressImgService extends Service {
    /**
     * Requests arrive on this Messenger's Handler, and onBind hands its binder to clients.
     */
    private Messenger messenger = new Messenger(new Handler(this));
    public static final float pressRadio = 0.3f;   //默认压缩比例
    private static final int maxWidth = 1080;        //默认压缩宽度
    private static final int maxHeight = 1920;       //默认压缩高度
    /**
     * Tasks still waiting for memory, across all batches; dispatchCore removes each one as it
     * starts it.
     */
    private List<PressMsg> pressMsgList = Collections.synchronizedList(new ArrayList<PressMsg>());
    /**
     * Per batch uuid, the tasks that have not failed, kept until the batch is reported or stopped;
     * this map and pressMsgList both empty means all work has settled.
     */
    private Hashtable<String, List<PressMsg>> pressMessageHash = new Hashtable<>();
    /**
     * Only onCreate clears this set, so a stopped uuid stays silent for the service's lifetime.
     */
    private Set<String> shutDownSet = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Budget left for new tasks: startThread subtracts a task's usedMemory and callThreadFinish
     * adds it back, from the main thread and pool threads alike.
     */
    private volatile long availableMemory = 0;
    /**
     * The starting budget; checkData rejects any single task needing more than this.
     */
    private long maxMemory = 0;
    /**
     * Taken from replyTo of the latest incoming message, so replies go to whoever sent last.
     */
    private Messenger callBackMessenger;
    public static final String DirPath = "press_img";
    private static final String FileName = "pressPic";

    private ThreadPoolExecutor executorService;

    //处理用户添加的需要压缩的文件
    private void startPress(Uri[] uris, Option option, String uuid) {
        // onDestroy shuts the pool down, so a batch arriving after it needs a fresh one.
        if (executorService.isShutdown()) initThreadPool();
        // Valid tasks are gathered first and queued in one step, so dispatch sees the whole batch
        // and can start its largest files first.
        List<PressMsg> validMsgList = new ArrayList<>();
        PressMsg pressMsg;
        for (int i = 0; i < uris.length; i++) {
            Uri uri = uris[i];
            // Null entries are skipped without an error, and later files keep their position i as
            // their index.
            if (uri == null) continue;
            File file = FileUntil.UriToFile(uri, this);
            if (file == null || !file.exists()) {
                callError(uuid, i, "文件不存在!");
                continue;
            }
            pressMsg = new PressMsg(this, file, option, uuid, i);
            if (checkData(pressMsg)) {
                validMsgList.add(pressMsg);
                // The batch entry is created only when a file passes checkData, so a batch whose
                // files all fail gets error messages but no finish message.
                if (!pressMessageHash.containsKey(uuid)) {
                    pressMessageHash.put(uuid, Collections.<PressMsg>synchronizedList(new ArrayList<PressMsg>()));
                }
                List<PressMsg> batchMsgList = pressMessageHash.get(uuid);
                batchMsgList.add(pressMsg);
            }
        }
        // Takes the same lock as the synchronized callThreadFinish, so a pool thread cannot sort
        // or take from the queue at the same time.
        synchronized (this) {
            pressMsgList.addAll(validMsgList);
            dispatchTask();
        }
        // Only now, with the batch's valid files queued, can an error have settled all work.
        CheckAllEnd();
    }

    private boolean checkData(PressMsg pressMsg) {
        // The output file is created before the memory check, so it exists even for a task
        // rejected for memory.
        pressMsg.newFile = FileUntil.createTempFile(DirPath + File.separator + FileName + UUID.randomUUID() + ".jpg", true);
        if (pressMsg.newFile == null) {
            callError(pressMsg.uuid, pressMsg.index, "创建临时文件失败!");
            return false;
        }
        // dispatchCore only starts a task whose estimate fits availableMemory, which begins equal
        // to maxMemory, so a larger task is refused here rather than left waiting.
        if (pressMsg.usedMemory > maxMemory) {
            callError(pressMsg.uuid, pressMsg.index, "超过最大内存!");
            return false;
        }
        return true;
    }

    //启动图片压缩线程
    private void startThread(String uuid, PressMsg pressMsg) {
        // dispatchCore has already removed this task from the queue, so a stopped batch's task is
        // dropped here without reserving memory.
        if (shutDownSet.contains(uuid)) return;
        try {
            // Marked running before submission so that checkFinishByUUID on another thread keeps
            // the batch open for it.
            pressMsg.currentStatus = PressMsg.running;
            executorService.execute(new PressRunnable(pressMsg));
            // Reserved at once, so the next pass of dispatchCore's loop compares against the
            // reduced budget.
            availableMemory = availableMemory - pressMsg.usedMemory;
        } catch (Exception e) {
            e.printStackTrace();
            errorUUID(uuid, pressMsg, "线程启动异常！");
        }
    }

    //用于检测是不是所有的压缩任务完毕了
    private void CheckAllEnd() {
        // pressMsgList holds tasks waiting for memory and pressMessageHash holds batches not yet
        // reported.
        if (pressMsgList.size() == 0 && pressMessageHash.size() == 0) {
            callEndAll();
        }
    }

    private void callEndAll() {
        // what 2 carries no data and tells the client no work is left.
        Message msg = Message.obtain();
        msg.what = 2;
        try {
            synchronized (PressImgService.class) {
                // Sends from the main thread and from pool threads are serialised on the class
                // lock.
                callBackMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    //结束某个任务用户的所有文件压缩
    private void callFinish(String uuid, String[] paths) {
        Message msg = Message.obtain();
        // what 1 carries the uuid and the output paths of the batch's successful files; errorUUID
        // sends an empty array when the batch's last remaining file fails.
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putStringArray("paths", paths);
        msg.setData(bundle);
        try {
            synchronized (PressImgService.class) {
                callBackMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void callError(String uuid, int index, String error) {
        Message msg = Message.obtain();
        // what 0 carries the uuid, the file's index in the request and the message text.
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putInt("index", index);
        bundle.putString("error", error);
        msg.setData(bundle);
        try {
            synchronized (PressImgService.class) {
                callBackMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        shutDownSet.clear();
        pressMessageHash.clear();
        initThreadPool();
        FunUntil.MemoryMessage memoryMessage = FunUntil.getMemoryMsg(this);
        // Two thirds of the remaining room, for example (300 - 100 + 60) * 2 / 3 = 173 with
        // integer division.
        availableMemory = (memoryMessage.maxMemory - memoryMessage.totalMemory + memoryMessage.freeMemory) * 2 / 3;
        maxMemory = availableMemory;
    }

    @Override
    public void onDestroy() {
        // Lets running tasks end, then ends the pool's core threads.
        executorService.shutdown();
        super.onDestroy();
    }

    private void initThreadPool() {
        /**
         * 使用的核心线程数为4个
         */
        executorService = new ThreadPoolExecutor(4, Integer.MAX_VALUE, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    private void dispatchTask() {
        if (pressMsgList.size() == 0) return;
        // compareTo orders by descending estimate, so big tasks claim the budget before small ones
        // fill it.
        Collections.sort(pressMsgList);
        dispatchCore(pressMsgList);
    }

    //任务的分发，内存足够的任务立即启动
    public void dispatchCore(List<PressMsg> prepareMsgList) {
        // Trace: budget 100 and queue [80, 50, 30]: 80 fits and starts, leaving 20, then 50 and 30
        // are skipped and stay queued until memory is returned.
        int current = 0;
        while (current <= prepareMsgList.size() - 1) {
            if (prepareMsgList.get(current).usedMemory > availableMemory) {
                current++;//内存不足，跳过该任务
                continue;
            }
            // current is not advanced after a removal, because the next task has shifted into this
            // position.
            PressMsg addTask = prepareMsgList.remove(current);
            startThread(addTask.uuid, addTask);
        }
    }

    //实际的图片压缩方法
    protected void onHandleCompress(PressMsg pressMsg) {
        // Runs on a pool thread, with values from this task's own Option copy as prepared in the
        // PressMsg constructor.
        boolean succeed = PressImgUntil.compressImg(this, pressMsg.originFile, pressMsg.newFile, pressMsg.option.pressRadio, pressMsg.option.maxWidth, pressMsg.option.maxHeight);
        if (!succeed) {
            errorUUID(pressMsg.uuid, pressMsg, "压缩过程失败");
            // Memory is released on both paths, after reporting, so the budget comes back however
            // the compression ends.
            callThreadFinish(pressMsg.usedMemory);
        } else {
            // The degree is copied onto the output before the batch is checked, so any reported
            // file already carries it.
            int degree = FileUntil.readPictureDegree(pressMsg.originFile.getPath());
            FileUntil.setFilePictureDegree(pressMsg.newFile, degree);
            checkFinishByUUID(pressMsg.uuid, pressMsg);
            callThreadFinish(pressMsg.usedMemory);
        }
    }

    //线程完成后回收内存，调度线程继续运行
    private synchronized void callThreadFinish(long usedMemory) {
        // May start tasks that dispatchCore skipped earlier for lack of memory.
        availableMemory = availableMemory + usedMemory;
        dispatchTask();
    }

    private void errorUUID(String uuid, PressMsg pressMsg, String error_message) {
        // A null list means the batch was stopped or already reported, and then nothing is sent.
        List<PressMsg> batchMsgList = pressMessageHash.get(uuid);
        if (batchMsgList != null) {
            // Removed so the failed task neither holds the batch open nor appears in its paths.
            batchMsgList.remove(pressMsg);
            pressMsg.currentStatus = PressMsg.error;
            if (!shutDownSet.contains(uuid)) {
                callError(uuid, pressMsg.index, error_message);
            }
            if (batchMsgList.size() == 0) {
                pressMessageHash.remove(uuid);
                callFinish(uuid, new String[]{});
                CheckAllEnd();
            } else {
                // The batch's other files may all be done already, so they are reported here.
                checkFinishByUUID(uuid, pressMsg);
            }
        }
    }

    private synchronized void checkFinishByUUID(String uuid, PressMsg pressMsg) {
        // An errored task keeps its status, and any other caller has just completed its task.
        if (pressMsg.currentStatus != PressMsg.error) pressMsg.currentStatus = PressMsg.success;
        if (shutDownSet.contains(uuid)) return;
        List<PressMsg> batchMsgList = pressMessageHash.get(uuid);
        if (batchMsgList != null && batchMsgList.size() != 0) {
            List<String> pathList = new ArrayList<>();
            for (int i = 0; i < batchMsgList.size(); i++) {
                // The batch stays open while any task is running or waiting, so the last task to
                // finish sends the report.
                if (batchMsgList.get(i).currentStatus == PressMsg.running || batchMsgList.get(i).currentStatus == PressMsg.waiting)
                    return;
                else if (batchMsgList.get(i).currentStatus == PressMsg.success)
                    pathList.add(batchMsgList.get(i).newFile.getPath());
            }
            // Example: of three files, two succeeded and one failed; errorUUID removed the failed
            // one, so two paths are sent.
            callFinish(uuid, pathList.toArray(new String[pathList.size()]));
            pressMessageHash.remove(uuid);
            CheckAllEnd();
        }

    }


    /**
     * Holds the service only through a WeakReference, so queued messages do not keep a destroyed
     * service reachable.
     */
    private static class Handler extends android.os.Handler {
        private WeakReference<PressImgService> weakReference;

        Handler(PressImgService pressImgService) {
            weakReference = new WeakReference<PressImgService>(pressImgService);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.getData() != null && weakReference.get() != null) {
                // Every message, stop requests included, replaces the reply target.
                weakReference.get().callBackMessenger = msg.replyTo;//从Message中拿取msg.replyTo对象回调客户端
                Bundle bundle = msg.getData();
                if (msg.what == 0) {
                    Parcelable[] parcelables = bundle.getParcelableArray("uris");
                    Option option = (Option) bundle.getSerializable("option");
                    String uuid = bundle.getString("uuid");

                    // A start request without URIs or without an Option is dropped without any
                    // reply.
                    if (parcelables != null && parcelables.length != 0 && option != null) {
                        Uri[] uris = new Uri[parcelables.length];
                        JavaUtils.convertArrays(parcelables, uris);
                        weakReference.get().startPress(uris, option, uuid);
                    }
                } else if (msg.what == 1) {
                    weakReference.get().stopPress(msg.getData().getString("uuid"));
                } else if (msg.what == -1) {
                    // onDestroy then shuts the pool down.
                    weakReference.get().stopSelf();
                }
                super.handleMessage(msg);
            }
        }
    }

    private void stopPress(String uuid) {
        // A null uuid or an already stopped batch is ignored.
        if (uuid == null || shutDownSet.contains(uuid)) return;
        List<PressMsg> removeList = new ArrayList<>();
        for (PressMsg pressMsg : pressMsgList) {
            if (pressMsg.uuid.equals(uuid)) {
                removeList.add(pressMsg);
            }
        }
        // Only waiting tasks are removed; running ones still finish and return their memory, but
        // shutDownSet stops any report.
        pressMsgList.removeAll(removeList);
        pressMessageHash.remove(uuid);
        shutDownSet.add(uuid);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private class PressRunnable implements Runnable {
        private PressMsg pressMsg;

        public PressRunnable(PressMsg pressMsg) {
            this.pressMsg = pressMsg;
        }

        @Override
        public void run() {
            onHandleCompress(pressMsg);
        }
    }

    /**
     * Serializable so it can travel in a Bundle; since every field is a primitive, clone gives a
     * fully independent copy.
     */
    public static class Option implements Serializable, Cloneable {
        public int maxWidth = PressImgService.maxWidth; //最大宽度
        public int maxHeight = PressImgService.maxHeight;
        public float pressRadio = PressImgService.pressRadio;   //最大压缩率
        public boolean specialDealLongImg = true; //是否处理长图

        @Override
        public Object clone() {
            Object object = null;
            try {
                object = super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return object;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    public static class PressMsg implements Serializable, Comparable {
        /**
         * The constructor replaces this with waiting, startThread sets running, and success or
         * error follows.
         */
        public int currentStatus = running;
        private final static int running = 0;//压缩中
        private final static int error = 1;//错误
        private final static int success = 2;//已完成
        private final static int waiting = 3;//等待
        long usedMemory = 0;
        public Option option;
        public File newFile;
        public File originFile;
        public String uuid;
        int index = 0;

        public PressMsg(Context context, File originFile, Option option, String uuid, int index) {
            super();
            // Each file gets its own copy, so what preDoOption sets for one image does not reach
            // the batch's other files.
            this.option = (Option) option.clone();
            this.originFile = originFile;
            this.uuid = uuid;
            this.currentStatus = waiting;
            PressImgUntil.preDoOption(context, Uri.fromFile(originFile), this.option);
            // Computed after preDoOption, and used by checkData, by the sort and by dispatchCore.
            this.usedMemory = PressImgUntil.calcPressTaskMemoryUse(context, this);
            this.index = index;
        }

        @Override
        public int compareTo(Object another) {
            int result = 0;
            PressMsg pressMsg = (PressMsg) another;
            // Example: estimates 30 and 80 give 1 for the 30 task, so 80 sorts first; equal
            // estimates give 0 and keep their order, since Collections.sort is stable.
            if (usedMemory > pressMsg.usedMemory) {  //按占用内存降序
                result = -1;
            } else if (usedMemory < pressMsg.usedMemory) {
                result = 1;
            }
            return result;
        }

    }

}
