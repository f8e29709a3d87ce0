/*
 * Blocking store and load operations; on an I/O failure, FileStore returns null instead of
 * throwing.
 */
package com.torveria.lzclib.storage;

import android.graphics.Bitmap;

import java.io.File;

public interface IFileStoreSync extends IFileStore {
    File store(String fileName, byte[] bytes, FileDirType type);

    File store(String fileName, String str);

    File store(String fileName, Bitmap bitmap, FileDirType type);

    Bitmap loadBitmap(String fileName);

    byte[] loadBytes(String fileName);

    String loadStr(String fileName);

}
