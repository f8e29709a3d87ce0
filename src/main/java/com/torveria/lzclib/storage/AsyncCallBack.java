/*
 * Delivers either a result of type T or an error of type E.
 */
package com.torveria.lzclib.storage;

public interface AsyncCallBack<T,E> {
    void onResult(T result);
    void onError(E error);
}
