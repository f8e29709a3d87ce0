/*
 * Keeps objects in memory through weak references, grouped first by a type string from
 * StoreUtils.getClassType and then by key. Writes pick the group from the stored object, while
 * reads, deletes and contains pick it from the given Class, so a value is found only when both
 * give the same string. An entry whose object has been collected reads as absent in select, but
 * its reference stays in the map until it is deleted or the cache is cleared. The maps are
 * concurrent, so calls from several threads can interleave.
 */
package com.torveria.lzclib.storage;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheDao implements StoreDao {
    /**
     * The outer key is the type string; getDataMap creates inner maps on demand, and only clear
     * removes them.
     */
    private final Map<String, ConcurrentHashMap<String, WeakReference<Object>>> mCache = new ConcurrentHashMap<>();

    private ConcurrentHashMap<String, WeakReference<Object>> getDataMap(String className) {
        ConcurrentHashMap<String, WeakReference<Object>> map = mCache.get(className);
        // Double-checked creation: the lock makes two threads that miss at the same moment share
        // one inner map, so neither one's writes land in a map the other then replaces.
        if (map == null) {
            synchronized (mCache) {
                if ((map = mCache.get(className)) == null) {
                    map = new ConcurrentHashMap<>();
                    mCache.put(className, map);
                }
            }
        }
        return map;
    }

    @Override
    public <T> void updateOrInsert(String key, T data) {
        ConcurrentHashMap<String, WeakReference<Object>> map = getDataMap(StoreUtils.getClassType(data));
        map.put(key, new WeakReference<>(data));
    }

    @Override
    public <T> void updateOrInsert(List<String> key, List<T> data) {
        // Pairs key.get(i) with data.get(i); the loop runs over data's size, so key must have at
        // least as many entries.
        for (int i = 0; i < data.size(); ++i) {
            ConcurrentHashMap<String, WeakReference<Object>> map = getDataMap(StoreUtils.getClassType(data.get(i)));
            map.put(key.get(i), new WeakReference<>(data.get(i)));
        }
    }

    @Override
    public <T> void delete(String key, Class<T> tClass) {
        ConcurrentHashMap<String, WeakReference<Object>> map = getDataMap(StoreUtils.getClassType(tClass));
        map.remove(key);
    }

    @Override
    public <T> void delete(List<String> key, Class<T> tClass) {
        ConcurrentHashMap<String, WeakReference<Object>> map = getDataMap(StoreUtils.getClassType(tClass));
        for (String str : key) {
            map.remove(str);
        }
    }

    @Override
    public <T> T select(String key, Class<T> tClass) {
        T backData;
        ConcurrentHashMap<String, WeakReference<Object>> map = getDataMap(StoreUtils.getClassType(tClass));
        WeakReference<Object> reference = map.get(key);
        // A collected object reads as null, the same as a missing key.
        Object data = reference == null ? null : reference.get();
        if (data == null) {
            backData = null;
        } else {
            backData = tClass.cast(data);
        }
        return backData;
    }

    @Override
    public <T> Map<String, T> select(Class<T> tClass) {
        Map<String, T> backData = new HashMap<>();
        Map<String, WeakReference<Object>> map = getDataMap(StoreUtils.getClassType(tClass));
        for (Map.Entry<String, WeakReference<Object>> stringWeakReferenceEntry : map.entrySet()) {
            // Skips entries whose object has been collected.
            Object saveData = stringWeakReferenceEntry.getValue().get();
            if (saveData != null) {
                backData.put(stringWeakReferenceEntry.getKey(), tClass.cast(saveData));
            }
        }
        return backData;
    }

    @Override
    public <T> Map<String, T> select(List<String> key, Class<T> tClass) {
        ConcurrentHashMap<String, WeakReference<Object>> map = getDataMap(StoreUtils.getClassType(tClass));
        HashMap<String, T> datas = new HashMap<>();
        for (String str : key) {
            WeakReference<Object> reference = map.get(str);
            Object saveData = reference == null ? null : reference.get();
            if (saveData != null) {
                datas.put(str, tClass.cast(saveData));
            }
        }
        return datas;
    }

    @Override
    public <T> boolean contains(String key, Class<T> tClass) {
        ConcurrentHashMap<String, WeakReference<Object>> map = getDataMap(StoreUtils.getClassType(tClass));
        // Counts a key as present while its reference entry exists, even after the object is
        // collected, so this can be true where select returns null.
        return map.get(key) != null;
    }

    @Override
    public void clear() {
        // Drops every type map; getDataMap builds new ones on the next call.
        mCache.clear();
    }
}
