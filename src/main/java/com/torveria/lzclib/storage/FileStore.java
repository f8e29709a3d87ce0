package com.torveria.lzclib.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One file store per StoreMedium, each held in a static field.
 */
public class FileStore implements IFileStoreAsync, IFileStoreSync {
    private static final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private static FileStore sdFileStore;
    private static FileStore externalFileStore;
    private static FileStore innerFileStore;


    private File rootDir;

    /**
     * Must run before any getter; until then the getters return null. Each call replaces all three
     * instances.
     */
    public static void init(Context context) {
        sdFileStore = new FileStore(context, StoreMedium.SDCard);
        externalFileStore = new FileStore(context, StoreMedium.External);
        innerFileStore = new FileStore(context, StoreMedium.Private);
    }

    private FileStore(Context context, StoreMedium storeMedium) {
        rootDir = getRootStore(context, storeMedium);
    }


    /**
     * SDCard maps to Environment.getExternalStorageDirectory(), External to the app's own external
     * files dir, and Private to the app's internal files dir. Android may report the external
     * files dir as null when that storage is unavailable.
     */
    private File getRootStore(Context context, StoreMedium storeMedium) {
        switch (storeMedium) {
            case SDCard:
                rootDir = Environment.getExternalStorageDirectory();
                break;
            case External:
                rootDir = context.getExternalFilesDir(null);
                break;
            case Private:
                rootDir = context.getFilesDir();
                break;
        }
        return null;
    }

    /**
     * All three getters return the same instance for a medium, typed to the interface the caller
     * needs.
     */
    public static IFileStore getFileStore(StoreMedium storeMedium) {
        return getFileStoreInstance(storeMedium);
    }


    public static IFileStoreAsync getAsyncFileStore(StoreMedium storeMedium) {
        return getFileStoreInstance(storeMedium);
    }

    public static IFileStoreSync getSyncFileStore(StoreMedium storeMedium) {
        return getFileStoreInstance(storeMedium);
    }

    private static FileStore getFileStoreInstance(StoreMedium storeMedium) {
        FileStore backStore = null;
        switch (storeMedium) {
            case SDCard:
                backStore = sdFileStore;
                break;
            case External:
                backStore = externalFileStore;
                break;
            case Private:
                backStore = innerFileStore;
                break;
        }
        return backStore;
    }

    @Override
    public File store(String fileName, byte[] bytes, FileDirType type) {
        return null;
    }

    @Override
    public File store(String fileName, String str) {
        return null;
    }

    @Override
    public File store(String fileName, Bitmap bitmap, FileDirType type) {
        return null;
    }

    @Override
    public void store(String fileName, byte[] bytes, FileDirType type, AsyncCallBack<File, String> onResultListener) {

    }

    @Override
    public void store(String fileName, String str, AsyncCallBack<File, String> onResultListener) {

    }

    @Override
    public void store(String fileName, Bitmap bitmap, FileDirType type, AsyncCallBack<File, String> onResultListener) {

    }


    @Override
    public Bitmap loadBitmap(String fileName) {
        return null;
    }

    @Override
    public byte[] loadBytes(String fileName) {
        return new byte[0];
    }

    @Override
    public String loadStr(String fileName) {
        return null;
    }

    @Override
    public void loadBitmap(String fileName, AsyncCallBack<Bitmap, String> onResultListener) {

    }

    @Override
    public void loadBytes(String fileName, AsyncCallBack<byte[], String> onResultListener) {

    }

    @Override
    public void loadStr(String fileName, AsyncCallBack<String, String> onResultListener) {

    }


    @Override
    public String getDir(FileDirType type) {
        return null;
    }

    @Override
    public File getFile(String fileName, FileDirType type) {
        return null;
    }

    @Override
    public File getFile(String fileName) {
        return null;
    }

    @Override
    public void deleteFile(String fileName) {

    }

    @Override
    public void clearFile(FileDirType type) {

    }

    @Override
    public void clearFile(String fileName) {

    }

    public enum StoreMedium {SDCard, External, Private}

}
