package com.torveria.lzclib.Untils;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.torveria.lzclib.Data.LzcGlobalConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files and bitmaps. Temp files live under one of two roots: the private one in the app's cache
 * dir, and the shared one on external storage (outDirName), which other apps such as the camera
 * can write to. Both end in LzcGlobalConfig.tempDirName, read at each call.
 */
public class FileUntil {
    private static Context context;

    public static void initFileUntil(Application app) {
        context = app.getApplicationContext();
    }

    /**
     * The temp root (created if needed): private when isPrivate, else on shared external storage.
     * null before initFileUntil, or when the shared storage is not mounted.
     */
    public static File getTempDir(boolean isPrivate) {
        File root;
        if (isPrivate) {
            if (context == null)
                return null;
            root = context.getCacheDir();
        } else {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                return null;
            root = new File(Environment.getExternalStorageDirectory(), LzcGlobalConfig.outDirName);
        }
        File dir = new File(root, LzcGlobalConfig.tempDirName);
        dir.mkdirs();
        return dir;
    }

    /**
     * The temp file name (a path relative to the temp root); its parent dirs are made, the file
     * itself is not.
     */
    public static File getTempFile(String name, boolean isPrivate) {
        File file = new File(getTempDir(isPrivate), name);
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Like getTempFile, but also creates the empty file; null on failure.
     */
    public static File createTempFile(String name, boolean isPrivate) {
        if (getTempDir(isPrivate) == null)
            return null;
        File file = getTempFile(name, isPrivate);
        try {
            if (file.exists() || file.createNewFile())
                return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes everything inside dir; dir itself stays.
     */
    public static void ClearDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                ClearDir(file);
            file.delete();
        }
    }

    /**
     * Empties the file at path (creating it if missing).
     */
    public static void clearFile(String path) throws IOException {
        new FileOutputStream(path).close();
    }

    /**
     * The file behind a file:// Uri, or behind a content:// Uri that has a MediaStore DATA path;
     * null otherwise.
     */
    public static File UriToFile(Uri uri, Context context) {
        if ("file".equals(uri.getScheme()))
            return new File(uri.getPath());
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null)
                        return new File(path);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Everything left in the stream.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * The file's text (UTF-8), or null if it cannot be read.
     */
    public static String readFileToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rotation in degrees recorded in the image's EXIF orientation; 0 if none.
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes degree (0, 90, 180 or 270) into the image file's EXIF orientation.
     */
    public static void setFilePictureDegree(File file, int degree) {
        int orientation;
        switch (degree) {
            case 90:
                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                orientation = ExifInterface.ORIENTATION_NORMAL;
        }
        try {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses bitmap into file, lowering the quality in steps of 10 until it takes at most
     * maxSize bytes (or quality 10 is reached).
     */
    public static File saveImageAndGetFile(Bitmap bitmap, File file, float maxSize, Bitmap.CompressFormat format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(format, quality, out);
        while (out.size() > maxSize && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(format, quality, out);
        }
        try (FileOutputStream fileOut = new FileOutputStream(file)) {
            out.writeTo(fileOut);
        }
        return file;
    }

    /**
     * The image at uri, decoded at a power-of-two reduction so that it is not much larger than
     * maxWidth x maxHeight; null if it can't be decoded.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * PNG bytes of bmp; with needRecycle the bitmap is recycled afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle)
            bmp.recycle();
        return out.toByteArray();
    }
}
