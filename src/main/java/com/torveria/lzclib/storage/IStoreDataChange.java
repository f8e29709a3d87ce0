/*
 * Notifications that the stored values for the given keys and class were updated or deleted.
 */
package com.torveria.lzclib.storage;

import java.util.List;

public interface IStoreDataChange {
    void dataUpdate(String key, Class cls);

    void dataUpdate(List<String> key, Class cls);

    void dataDelete(String key, Class cls);

    void dataDelete(List<String> key, Class cls);
}
