/*
 * Reads and writes files under one of three roots: the external storage directory, the app's
 * external files directory or its internal files directory. init creates one instance per root,
 * and the static getters return that instance, or null until init has run. Each file sits in a
 * subdirectory named after its FileDirType: writes are given the type, while loads, deletes and
 * clears by name search the type dirs for the file. Every blocking store or load also has a
 * callback form that runs it on one shared background thread and reports the result on the main
 * thread.
 */
package com.torveria.lzclib.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.torveria.lzclib.Untils.FileUntil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileStore implements IFileStoreAsync, IFileStoreSync {
    /**
     * Shared by all three instances, so async operations on any medium run one at a time, in the
     * order they were submitted.
     */
    private static final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private static FileStore sdFileStore;
    private static FileStore externalFileStore;
    private static FileStore innerFileStore;


    private File rootDir;

    /**
     * Must run before any getter is used; calling it again replaces all three instances.
     */
    public static void init(Context context) {
        sdFileStore = new FileStore(context, StoreMedium.SDCard);
        externalFileStore = new FileStore(context, StoreMedium.External);
        innerFileStore = new FileStore(context, StoreMedium.Private);
    }

    private FileStore(Context context, StoreMedium storeMedium) {
        rootDir = getRootStore(context, storeMedium);
    }


    private File getRootStore(Context context, StoreMedium storeMedium) {
        switch (storeMedium) {
            case SDCard:
                rootDir = Environment.getExternalStorageDirectory();
                break;
            case External:
                // getExternalFilesDir can return null when shared storage is unavailable.
                rootDir = context.getExternalFilesDir(null);
                break;
            case Private:
                rootDir = context.getFilesDir();
                break;
        }
        return rootDir;
    }

    /**
     * All three getters return the same instance for a medium, seen through a different interface.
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
        File file = getFile(fileName, type);
        // Creates the type dir if needed; mkdirs' result is not checked, so a failure shows up as
        // the IOException thrown when the stream is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // Failure gives null, not an exception, and runAsync turns that into onError.
            return null;
        }
    }

    /**
     * Text goes to the Text dir, as UTF-8.
     */
    @Override
    public File store(String fileName, String str) {
        return store(fileName, str.getBytes(StandardCharsets.UTF_8), FileDirType.Text);
    }

    /**
     * The bitmap is written as PNG.
     */
    @Override
    public File store(String fileName, Bitmap bitmap, FileDirType type) {
        File file = getFile(fileName, type);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false result from compress also gives null; PNG is lossless, so the quality value
            // of 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs task on the store thread and hands its result, or error when it is null, to the
     * callback on the main thread.
     */
    private <T> void runAsync(Callable<T> task, String error, AsyncCallBack<T, String> onResultListener) {
        mExecutorService.execute(() -> {
            // An exception from the task leaves result null, so the callback gets the fixed error
            // string, not the exception.
            T result = null;
            try {
                result = task.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final T back = result;
            // Posting to the main looper runs the callback on the UI thread; since one thread
            // posts them, callbacks arrive in submission order.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (back != null)
                    onResultListener.onResult(back);
                else
                    onResultListener.onError(error);
            });
        });
    }

    @Override
    public void store(String fileName, byte[] bytes, FileDirType type, AsyncCallBack<File, String> onResultListener) {
        // The error text is a fixed message prefix followed by the file name.
        runAsync(() -> store(fileName, bytes, type), "文件写入失败：" + fileName, onResultListener);
    }

    @Override
    public void store(String fileName, String str, AsyncCallBack<File, String> onResultListener) {
        runAsync(() -> store(fileName, str), "文件写入失败：" + fileName, onResultListener);
    }

    @Override
    public void store(String fileName, Bitmap bitmap, FileDirType type, AsyncCallBack<File, String> onResultListener) {
        runAsync(() -> store(fileName, bitmap, type), "文件写入失败：" + fileName, onResultListener);
    }


    @Override
    public Bitmap loadBitmap(String fileName) {
        File file = getFile(fileName);
        // decodeFile returns null for data it cannot decode, which the async form reports as an
        // error.
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }

    @Override
    public byte[] loadBytes(String fileName) {
        File file = getFile(fileName);
        if (file == null)
            return null;
        try (InputStream in = new FileInputStream(file)) {
            return FileUntil.readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String loadStr(String fileName) {
        byte[] bytes = loadBytes(fileName);
        // Decoded as UTF-8 to match store(String, String), though the name is searched in every
        // type dir, not only Text.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public void loadBitmap(String fileName, AsyncCallBack<Bitmap, String> onResultListener) {
        runAsync(() -> loadBitmap(fileName), "文件读取失败：" + fileName, onResultListener);
    }

    @Override
    public void loadBytes(String fileName, AsyncCallBack<byte[], String> onResultListener) {
        runAsync(() -> loadBytes(fileName), "文件读取失败：" + fileName, onResultListener);
    }

    @Override
    public void loadStr(String fileName, AsyncCallBack<String, String> onResultListener) {
        runAsync(() -> loadStr(fileName), "文件读取失败：" + fileName, onResultListener);
    }


    /**
     * Each type has its own dir, named after it, under the medium's root; it is made if needed.
     */
    @Override
    public String getDir(FileDirType type) {
        File dir = new File(rootDir, type.name());
        dir.mkdirs();
        return dir.getPath();
    }

    @Override
    public File getFile(String fileName, FileDirType type) {
        // Only builds the path; it neither creates nor checks the file or its dir.
        return new File(new File(rootDir, type.name()), fileName);
    }

    /**
     * The existing file of that name in the first type dir (in FileDirType order) that has one;
     * null if none has.
     */
    @Override
    public File getFile(String fileName) {
        // Example: a name present in both Pictures and Text resolves to the Pictures file, because
        // Pictures is declared first.
        for (FileDirType type : FileDirType.values()) {
            File file = getFile(fileName, type);
            if (file.exists())
                return file;
        }
        return null;
    }

    @Override
    public void deleteFile(String fileName) {
        File file = getFile(fileName);
        // Only the first match is deleted; a file of the same name in a later type dir stays.
        if (file != null)
            file.delete();
    }

    /**
     * Deletes everything in the type's dir.
     */
    @Override
    public void clearFile(FileDirType type) {
        FileUntil.ClearDir(new File(rootDir, type.name()));
    }

    /**
     * Empties the file, which stays in place.
     */
    @Override
    public void clearFile(String fileName) {
        File file = getFile(fileName);
        if (file == null)
            return;
        try {
            FileUntil.clearFile(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public enum StoreMedium {SDCard, External, Private}

}
