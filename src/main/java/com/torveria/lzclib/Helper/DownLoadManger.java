/*
 * Looks in memory first and the database second. get loads a saved DownLoadMsg under
 * "DownLoadMsg_" + uuid and caches a new DownloadTask for it, while save writes to both. Both
 * methods lock on the class. Without init, only the memory map is used.
 */
package com.torveria.lzclib.Helper;

import android.content.Context;

import com.torveria.lzclib.Data.DownLoadMsg;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps every download task by uuid, in memory and in LzcDbHelper, so a task can be found again
 * after a restart.
 */
public class DownLoadManger {
    private static final String KEY = "DownLoadMsg_";
    private static Context applicationContext;
    private static final Map<String, DownloadTask> tasks = new HashMap<>();

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    static synchronized DownloadTask get(String uuid) {
        DownloadTask task = tasks.get(uuid);
        // Before init, unknown uuids are never looked up in the database and null is returned.
        if (task == null && applicationContext != null) {
            Object msg = LzcDbHelper.getSerializable(applicationContext, KEY + uuid, null);
            // instanceof also rejects the null default returned for a missing key.
            if (msg instanceof DownLoadMsg) {
                task = new DownloadTask((DownLoadMsg) msg);
                tasks.put(uuid, task);
            }
        }
        return task;
    }

    static synchronized void save(DownloadTask task) {
        DownLoadMsg msg = task.getDownLoadMsg();
        tasks.put(msg.uuid, task);
        if (applicationContext != null)
            LzcDbHelper.saveSerializable(applicationContext, KEY + msg.uuid, msg);
    }
}
