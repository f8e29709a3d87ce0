/*
 * Static helpers with no shared state: loading images into Fresco views, hiding the soft keyboard,
 * launching the package installer, restarting the app and reading heap figures.
 */
package com.torveria.lzclib.Untils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

public class FunUntil {
    /**
     * MIME type under which the installer is asked to handle the data Uri.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    public static void loadImg(int width, int height, SimpleDraweeView view, String url) {
        loadImg(width, height, view, Uri.parse(url));
    }

    /**
     * Decodes the image at about width x height; a size of 0 leaves it at full size.
     */
    public static void loadImg(int width, int height, SimpleDraweeView view, Uri uri) {
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri);
        // Only when both sizes are positive is a resize requested; e.g. 0 x 300 decodes at full
        // size.
        if (width > 0 && height > 0) request.setResizeOptions(new ResizeOptions(width, height));
        // Passing the view's current controller as the old one lets Fresco reuse it for the new
        // request.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request.build())
                .build());
    }

    public static void hideSoftInput(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Opens the installer for a content Uri from a FileProvider (API 24 and later).
     */
    public static void openApk(Context context, Uri contentUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri, APK_TYPE);
        // The read grant lets the installer open the content Uri; NEW_TASK allows starting from a
        // context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void openApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A plain file Uri is passed, so no read permission is granted.
        intent.setDataAndType(Uri.fromFile(file), APK_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the launcher activity in a fresh task and ends this process.
     */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // With NEW_TASK, CLEAR_TASK removes the activities already in the task, so the
            // launcher activity starts alone.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        // The process is killed even when no launch intent is found, in which case the app just
        // closes.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static MemoryMessage getMemoryMsg(Context context) {
        Runtime runtime = Runtime.getRuntime();
        MemoryMessage memoryMessage = new MemoryMessage();
        // Used heap is totalMemory minus freeMemory; e.g. total 64 MB and free 20 MB means 44 MB
        // in use, with maxMemory as the ceiling.
        memoryMessage.maxMemory = runtime.maxMemory();
        memoryMessage.totalMemory = runtime.totalMemory();
        memoryMessage.freeMemory = runtime.freeMemory();
        return memoryMessage;
    }

    /**
     * Heap figures of this process in bytes, as Runtime reports them.
     */
    public static class MemoryMessage {
        public long maxMemory;
        public long totalMemory;
        public long freeMemory;
    }
}
