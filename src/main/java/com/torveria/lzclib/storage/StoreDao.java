/*
 * Declares a string-keyed object store with single and bulk lookups, upserts, deletes and a full
 * clear; most calls pass a Class token alongside the keys.
 */
package com.torveria.lzclib.storage;

import java.util.List;
import java.util.Map;

public interface StoreDao {
    <T> boolean contains(String key,Class<T> tClass);
    <T> T select(String key,Class<T> tClass);
    <T> Map<String, T> select(Class<T> tClass);
    <T> Map<String, T> select(List<String> keyList,Class<T> tClass);
    <T> void updateOrInsert(String key,T value_obj);
    <T> void updateOrInsert(List<String> keyList, List<T> valueList);
    <T> void delete(String key,Class<T> tClass);
    <T> void delete(List<String> keyList,Class<T> tClass);
    void clear();
}
