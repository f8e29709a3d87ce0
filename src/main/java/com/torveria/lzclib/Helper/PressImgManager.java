/*
 * Binds to PressImgService and drives image compression jobs through Messenger messages. Tasks are
 * kept by their random uuid. startPress sends code 0 with the uuid, uris and option, stopPress
 * sends code 1, and callDestroy sends code -1; every message carries a reply Messenger.
 * CallbackHandler reads the service's replies: code 0 is an error, code 1 is a finish with output
 * paths, and code 2 tears the manager down. prepare must complete before any send does anything,
 * because until the service connects the Messenger is null and messages are dropped silently.
 */
package com.torveria.lzclib.Helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.torveria.lzclib.Service.PressImgService;
import com.torveria.lzclib.Untils.FileUntil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

public class PressImgManager {
    private Context context;
    private Messenger messenger;
    private CompletePrepare completePrepare;
    /**
     * Becomes true only in onServiceConnected and false again on disconnect, so it tracks a live
     * connection rather than a bind request.
     */
    private boolean isPrepare = false;
    private PressServiceConnection pressServiceConnection;
    /**
     * Keyed by task uuid, because replies are matched by the uuid they carry; an entry is removed
     * after its first onError or onFinish.
     */
    private HashMap<String, PressCallBack> pressCallBackHashMap = new HashMap<>();
    private HashMap<String, PressTask> taskHashMap = new HashMap<>();
    /**
     * Set as soon as a bind is requested, before the connection arrives, and cleared by
     * callDestroy so unbind runs at most once.
     */
    private boolean isBind = false;
    /**
     * Passed as replyTo on every outgoing message so the service's answers reach CallbackHandler
     * on this thread's Looper.
     */
    private Messenger serviceCallBackMessenger = new Messenger(new CallbackHandler(this));

    public PressImgManager(Context context) {
        this.context = context;
        pressServiceConnection = new PressServiceConnection();
    }

    /**
     * 添加压缩任务
     */
    public void addPressTask(PressTask pressTask) {
        // Only records the task; nothing reaches the service until startPress is called with the
        // same uuid.
        taskHashMap.put(pressTask.getUuid(), pressTask);
    }

    /**
     * 开始压缩
     *
     * @param uuid 压缩任务uuid
     */
    public void startPress(String uuid) {
        // An unknown uuid does nothing, with no error and no callback.
        PressTask pressTask = taskHashMap.get(uuid);
        if (pressTask != null) {
            Message pressMessage = Message.obtain();
            // Code 0 means start; the option goes in with putSerializable, so
            // PressImgService.Option has to be Serializable.
            pressMessage.what = 0;
            Bundle data = new Bundle();
            data.putString("uuid", pressTask.getUuid());
            data.putParcelableArray("uris", pressTask.uris);
            data.putSerializable("option", pressTask.option);
            pressMessage.setData(data);
            sendMessage(pressMessage);
        }
    }

    /**
     * 中止压缩
     */
    public void stopPress(String uuid) {
        Message pressMessage = Message.obtain();
        // Code 1 means stop; only the uuid is sent, so the task need not have been added here.
        pressMessage.what = 1;
        Bundle data = new Bundle();
        data.putString("uuid", uuid);
        pressMessage.setData(data);
        sendMessage(pressMessage);
    }

    private void sendMessage(Message message) {
        // With no connected service, or after callDestroy, the message is dropped without any
        // error.
        if (messenger != null) {
            message.replyTo = serviceCallBackMessenger;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 预加载压缩服务
     */
    public void prepare(CompletePrepare completePrepare) {
        // Both flags are needed: a live connection that is still bound. Otherwise it binds again,
        // and the callback runs later from onServiceConnected. A second call made before the
        // connection arrives replaces the first callback.
        if (isPrepare && isBind) {
            if (completePrepare != null) {
                completePrepare.complete();
            }
        } else {
            this.completePrepare = completePrepare;
            isBind = true;
            Intent intent = new Intent(context, PressImgService.class);
            context.bindService(intent, pressServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 绑定回调
     */
    public void registerCallBack(String id, PressCallBack pressCallBack) {
        // The id must be the task's uuid, because CallbackHandler looks up the callback by the
        // uuid in each reply.
        pressCallBackHashMap.put(id, pressCallBack);
    }

    /**
     * 反绑定回调
     */
    public void unregisterCallBack(String id) {
        pressCallBackHashMap.remove(id);
    }


    public void callDestroy() {
        // The destroy message is sent first, while the messenger is still set; after messenger is
        // nulled it would be dropped.
        callDestroyMsg();
        try {
            if (pressServiceConnection != null && isBind) {
                isBind = false;
                // unbindService can throw if the service is not bound, so the call is wrapped and
                // the exception only logged.
                context.unbindService(pressServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Later sends become no-ops until prepare binds again.
        messenger = null;
        pressCallBackHashMap.clear();
    }

    /**
     * 发送销毁信息回调
     */
    private void callDestroyMsg() {
        Message message = Message.obtain();
        message.what = -1;
        sendMessage(message);
    }

    /**
     * 清理缓存
     */
    public static void CleanPressFiles() {
        // Deletes the press_img folder under the temp directory that getTempDir(true) returns, and
        // does nothing when that returns null.
        if (FileUntil.getTempDir(true) != null) {
            FileUntil.ClearDir(new File(FileUntil.getTempDir(true).getPath() + File.separator + "press_img"));
        }
    }

    private static class CallbackHandler extends Handler {
        /**
         * A weak reference, so pending replies do not keep the manager alive; messages that arrive
         * after it is collected are ignored.
         */
        private WeakReference<PressImgManager> reference;

        CallbackHandler(PressImgManager pressImgManager) {
            this.reference = new WeakReference<>(pressImgManager);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference.get() != null) {
                PressImgManager manager = reference.get();
                // Code 0 is an error reply; index is read with getInt, so it is 0 when the service
                // did not send one.
                if (msg.what == 0) {
                    Bundle data = msg.getData();
                    String uuid = data.getString("uuid");
                    String err = data.getString("error");
                    int index = data.getInt("index");
                    PressCallBack pressCallBack = manager.pressCallBackHashMap.get(uuid);
                    if (pressCallBack != null) {
                        pressCallBack.onError(uuid, index, err);
                        // Removing the callback after delivery means each task's callback fires at
                        // most once, whether it ends in error or finish.
                        manager.pressCallBackHashMap.remove(uuid);
                    }
                } else if (msg.what == 1) {
                    Bundle data = msg.getData();
                    String uuid = data.getString("uuid");
                    String[] paths = data.getStringArray("paths");
                    PressCallBack pressCallBack = manager.pressCallBackHashMap.get(uuid);
                    if (pressCallBack != null) {
                        pressCallBack.onFinish(uuid, paths);
                        manager.pressCallBackHashMap.remove(uuid);
                    }
                } else if (msg.what == 2) {
                    // Code 2 lets the service ask the manager to send its destroy message, unbind
                    // and drop its callbacks.
                    manager.callDestroy();
                }
                super.handleMessage(msg);
            }
        }
    }

    private class PressServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service's binder is wrapped so that sendMessage can reach its Handler.
            messenger = new Messenger(service);
            isPrepare = true;
            if (completePrepare != null) {
                completePrepare.complete();
                // Used up, so a reconnect by the system does not run it again.
                completePrepare = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // isBind stays true here, so the next prepare sees isPrepare false and binds again.
            messenger = null;
            isPrepare = false;
        }
    }

    public interface PressCallBack {
        void onFinish(String uuid, String[] paths);

        void onError(String uuid, int index, String message);
    }

    public interface CompletePrepare {
        void complete();
    }

    /**
     * Each constructor call draws a fresh random uuid, so two tasks with the same uris still get
     * different keys.
     */
    public static class PressTask {
        public Uri[] uris;
        PressImgService.Option option;
        private String uuid;

        public String getUuid() {
            return uuid;
        }

        public PressTask(Uri[] uris, PressImgService.Option option) {
            this.uris = uris;
            this.uuid = UUID.randomUUID().toString();
            this.option = option;
        }

        public PressTask(Uri uri, PressImgService.Option option) {
            this.uris = new Uri[]{uri};
            this.uuid = UUID.randomUUID().toString();
            this.option = option;
        }
    }
}
