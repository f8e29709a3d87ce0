/*
 * Subdirectory names under a FileStore root; FileStore.getFile searches them in declaration order.
 */
package com.torveria.lzclib.storage;

public enum FileDirType {
    Pictures, Videos, Caches, Text, Downloads, StoreFiles, APP
}
