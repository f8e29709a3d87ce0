/*
 * Tests the DB-backed IStorage from StorageFactory against a separate DbDao on its own DbHelper.
 * Store and delete write in the background and then broadcast ACTION with TypeId (0 after a store,
 * 2 after a delete), the sender's pid, the class name and the key. When a broadcast of that action
 * arrives from a different pid, the storage rereads the cached value from the database. The last
 * section checks that deletes, clears and loads wait for writes queued before them.
 */
package com.torveria.lzclib.storage;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DBStorageTest {
    private static final String ACTION = "com.lzc_lib.store_StoreMsgStub_DataChangeAction";

    /**
     * Polls Robolectric's record of sent broadcasts every 50 ms for up to 5 s and returns the
     * first with this action and type. The list is copied to an array first because the background
     * writer may add to it during the scan.
     */
    private Intent awaitBroadcast(Application app, int type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<Intent> intents = shadowOf(app).getBroadcastIntents();
            for (Intent intent : intents.toArray(new Intent[0])) {
                if (ACTION.equals(intent.getAction()) && intent.getIntExtra("TypeId", -1) == type)
                    return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no change broadcast of type " + type);
    }

    @Test
    public void storeLoadDeleteWithChangeBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IStorage storage = StorageFactory.getInstance(app, StorageFactory.StoreType.DB);
        DbHelper helper = new DbHelper(app);
        DbDao db = new DbDao(helper, new JsonSerialCoder());

        storage.store("v1", "k");
        // The load sees "v1" at once, before the background write has finished.
        assertEquals("v1", storage.load(String.class, "k"));
        // the row is written in the background, then other processes are told
        Intent update = awaitBroadcast(app, 0);
        assertEquals("k", update.getStringExtra("DataValueId"));
        assertEquals("java.lang.String", update.getStringExtra("ClassStrId"));
        assertEquals(Process.myPid(), update.getIntExtra("ProcessId", -1));
        // Once the broadcast is out, the row is in the database.
        assertEquals("v1", db.select("k", String.class));

        // another process changed the row and says so: the cached value is reread
        db.updateOrInsert("k", "v2");
        // Pid + 1 makes the broadcast look like it came from another process; the permission
        // string is the one the receiver is registered under.
        app.sendBroadcast(new Intent(ACTION).putExtra("TypeId", 0).putExtra("ProcessId", Process.myPid() + 1)
                        .putExtra("ClassStrId", String.class.getName()).putExtra("DataValueId", "k"),
                ACTION + ".Permission");
        // Idling the main looper delivers the broadcast to the storage's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("v2", storage.load(String.class, "k"));

        storage.delete(String.class, "k");
        assertEquals("k", awaitBroadcast(app, 2).getStringExtra("DataValueId"));
        assertNull(storage.load(String.class, "k"));
        assertFalse(storage.contains("k", String.class));
        // Listing every String row through the DAO shows the row is gone from the database, not
        // only from the cache.
        assertTrue(db.select(String.class).isEmpty());

        // a delete or clear comes after the writes queued before it, and a load after them all
        db.updateOrInsert("d", "v3");
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            keys.add("k" + i);
            // Twenty queued writes, all of which the delete below must follow.
            storage.store("x", "k" + i);
        }
        storage.delete(String.class, "d");
        assertNull(storage.load(String.class, "d"));
        storage.delete(String.class, keys);
        assertNull(storage.load(String.class, "k0"));
        for (String key : keys) storage.store("x", key);
        storage.clear();
        // The load after clear finds nothing, so the clear ran after all twenty rewrites queued
        // before it.
        assertNull(storage.load(String.class, "k19"));
        // Closes the DAO's own helper; the storage's connection is left alone.
        helper.close();
    }
}
