/*
 * Object storage keyed by id and class, one item or a batch at a time; DBStorage backs it with a
 * memory cache over a database.
 */
package com.torveria.lzclib.storage;

import java.util.List;

public interface IStorage {
    <T> void store(T element, String id);
    <T> void store(List<T> elements, List<String> id);
    <T> T load(Class<T> tClass, String id);
    <T> List<T> load(Class<T> tClass, List<String> id);
    <T> void delete(Class<T> tClass, String id);
    <T> void delete(Class<T> tClass, List<String> id);
    <T> boolean contains(String id, Class<T> tClass);
    void clear();
}
