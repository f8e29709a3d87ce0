/*
 * File operations shared by both access styles: finding type dirs and files by name, deleting
 * files and emptying them.
 */
package com.torveria.lzclib.storage;

import java.io.File;

public interface IFileStore {
    String getDir(FileDirType type);

    File getFile(String fileName, FileDirType type);

    File getFile(String fileName);

    void deleteFile(String fileName);

    void clearFile(FileDirType type);

    void clearFile(String fileName);
}
