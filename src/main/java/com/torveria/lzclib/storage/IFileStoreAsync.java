/*
 * Callback forms of store and load. Each returns at once and later gets either the result or an
 * error string; FileStore delivers both on the main thread.
 */
package com.torveria.lzclib.storage;

import android.graphics.Bitmap;

import java.io.File;

public interface IFileStoreAsync extends IFileStore{
    void store(String fileName, byte[] bytes, FileDirType type, AsyncCallBack<File, String> onResultListener);

    /**
     * No type is given here; FileStore writes the string to the Text dir.
     */
    void store(String fileName, String str, AsyncCallBack<File, String> onResultListener);

    void store(String fileName, Bitmap bitmap, FileDirType type, AsyncCallBack<File, String> onResultListener);

    void loadBitmap(String fileName, AsyncCallBack<Bitmap, String> onResultListener);

    void loadBytes(String fileName, AsyncCallBack<byte[], String> onResultListener);

    void loadStr(String fileName, AsyncCallBack<String, String> onResultListener);

}
