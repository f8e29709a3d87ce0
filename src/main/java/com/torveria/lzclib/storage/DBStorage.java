/*
 * Puts a weak in-memory CacheDao in front of a SQLite DbDao that stores JSON, behind one
 * process-wide instance. Writes and deletes change the cache at once, then go to a single
 * background thread that applies them to the database and reports them through iStoreDataChange.
 * Reads try the cache first and, on a miss, run the query on that same thread and wait, so they
 * come after every write queued before them. The listener registered with the StoreMsgStub
 * refreshes cache entries from the database on updates and drops them on deletes.
 */
package com.torveria.lzclib.storage;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DBStorage implements IStorage {
    private static volatile DBStorage mDBStorage = null;
    /**
     * A single thread, so queued writes run in submission order and synchronous reads wait behind
     * them.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private StoreDao dao;
    private StoreDao cacheDao;
    private IStoreDataChange iStoreDataChange;

    private DBStorage(Context context) {
        cacheDao = new CacheDao();
        this.dao = new DbDao(new DbHelper(context), new JsonSerialCoder());
        initProcessDataChange(context);
    }

    private void initProcessDataChange(Context context) {
        StoreMsgStub storeMsgStub = new StoreMsgStub(context);
        // On an update the listener re-reads the rows from the database into the cache; on a
        // delete it only drops them from the cache.
        storeMsgStub.register(new IStoreDataChange() {
            @Override
            public void dataUpdate(String key, Class tClass) {
                Object data = dao.select(key, tClass);
                cacheDao.updateOrInsert(key, data);
            }

            @Override
            public void dataUpdate(List<String> key, Class tClass) {
                Map<String, Object> data = dao.select(key, tClass);
                // Keys and values come from views of the same map, so their iteration orders match
                // and updateOrInsert pairs them correctly.
                cacheDao.updateOrInsert(new ArrayList<>(data.keySet()), new ArrayList<>(data.values()));
            }

            @Override
            public void dataDelete(String key, Class tClass) {
                cacheDao.delete(key, tClass);
            }

            @Override
            public void dataDelete(List<String> key, Class tClass) {
                cacheDao.delete(key, tClass);
            }
        });
        // The queued writes below report each change through this interface after the database
        // call returns.
        iStoreDataChange = storeMsgStub.asInterface();
    }

    /**
     * Fire-and-forget: any Throwable from the task is printed and dropped, and the caller is never
     * told.
     */
    private void operateDbAsync(Runnable runnable) {
        mExecutorService.execute(() -> {
            try {
                runnable.run();
            } catch (SQLiteFullException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs callable on the background thread after the writes queued before it, so it sees what
     * they stored or deleted, and waits for its result.
     */
    private <R> R operateDbSync(Callable<R> callable) {
        try {
            // get blocks the calling thread until the task has run; interrupts and task failures
            // come back as RuntimeException.
            return mExecutorService.submit(callable).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T> void store(T element, String id) {
        if (element == null || id == null) {
            return;
        }
        // The cache is filled first, so a load right after this finds the value without waiting
        // for the queued database write.
        cacheDao.updateOrInsert(id, element);
        operateDbAsync(() -> {
            dao.updateOrInsert(id, element);
            iStoreDataChange.dataUpdate(id, element.getClass());
        });
    }

    @Override
    public <T> void store(List<T> elements, List<String> id) {
        if (elements == null || id == null || elements.size() == 0 || id.size() == 0) {
            return;
        }
        cacheDao.updateOrInsert(id, elements);
        operateDbAsync(() -> {
            dao.updateOrInsert(id, elements);
            // The change is reported with the first element's class for every id in the list.
            iStoreDataChange.dataUpdate(id, elements.get(0).getClass());
        });
    }

    @Override
    public <T> T load(Class<T> tClass, String id) {
        T data = null;
        if (tClass == null || id == null) {
            data = null;
        } else {
            // A cache hit returns at once; on a miss, or after the cached object was collected,
            // the row is read on the database thread and put back in the cache.
            data = cacheDao.select(id, tClass);
            if (data == null) {
                data = operateDbSync(() -> dao.select(id, tClass));
                if (data != null) {
                    cacheDao.updateOrInsert(id, data);
                }
            }
        }
        return data;
    }

    @Override
    public <T> List<T> load(Class<T> tClass, List<String> id) {
        List<T> data = null;
        if (tClass == null || id == null || id.size() == 0) {
            data = null;
        } else {
            data = new ArrayList<>();
            // Ids the cache could not answer; they are fetched from the database in one batch.
            List<String> nullData = new ArrayList<>();
            for (String str : id) {
                T saveData = cacheDao.select(str, tClass);
                if (saveData == null) {
                    nullData.add(str);
                } else {
                    data.add(saveData);
                }
            }
            if (nullData.size() != 0) {
                Map<String, T> loadData = operateDbSync(() -> dao.select(nullData, tClass));
                // Database results are appended after the cached ones, so the list does not follow
                // the order of id, and ids found nowhere are left out. Example: for ids [a, b, c]
                // with only b cached and only a in the database, the result is [b, a].
                data.addAll(loadData.values());
                cacheDao.updateOrInsert(new ArrayList<>(loadData.keySet()), new ArrayList<>(loadData.values()));
            }
        }
        return data;
    }

    @Override
    public <T> void delete(Class<T> tClass, String id) {
        if (tClass == null || id == null) {
            return;
        }
        // The cache entry goes at once; the database row goes later, on the worker thread.
        cacheDao.delete(id, tClass);
        operateDbAsync(() -> {
            dao.delete(id, tClass);
            iStoreDataChange.dataDelete(id, tClass);
        });
    }

    @Override
    public <T> void delete(Class<T> tClass, List<String> id) {
        if (tClass == null || id == null || id.size() == 0) {
            return;
        }
        cacheDao.delete(id, tClass);
        operateDbAsync(() -> {
            dao.delete(id, tClass);
            iStoreDataChange.dataDelete(id, tClass);
        });
    }

    @Override
    public <T> boolean contains(String id, Class<T> tClass) {
        if (tClass == null || id == null) {
            return false;
        } else {
            // The cache is checked first; a miss falls back to a database query after the queued
            // writes.
            return cacheDao.contains(id, tClass) || operateDbSync(() -> dao.contains(id, tClass));
        }
    }

    @Override
    public void clear() {
        cacheDao.clear();
        // Runs after the writes queued before it, so none of them stores its data again.
        operateDbSync(() -> {
            dao.clear();
            return null;
        });
    }

    public static IStorage getInstance(Context context) {
        // Double-checked locking on a volatile field: only the first caller's Context builds the
        // instance, and later calls get that same instance.
        if (mDBStorage == null) {
            synchronized (DBStorage.class) {
                if (mDBStorage == null) {
                    mDBStorage = new DBStorage(context);
                }
            }
        }
        return mDBStorage;
    }
}
