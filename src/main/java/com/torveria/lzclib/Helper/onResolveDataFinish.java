/*
 * Result callback: subclasses handle success and failure; the progress hooks are optional no-ops.
 */
package com.torveria.lzclib.Helper;

public abstract class onResolveDataFinish<T> {
    public abstract void resolveFinish(T object);

    public abstract void onFail(String exception);

    public void onLoadProgress(int progress) {
    }

    public void onUpLoadProgress(int progress) {
    }
}
