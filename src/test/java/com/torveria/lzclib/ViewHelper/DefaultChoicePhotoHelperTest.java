/*
 * Runs the photo-choice flow end to end under Robolectric. A fake MediaStore provider lists one
 * 400 by 300 JPEG. The helper starts the album screen and then the crop screen from a host
 * activity; the test drives each screen and hands its result back through onCultActivityResultDo.
 * PressImgService, bound through Robolectric's bind-service shadow, then scales the image. Two
 * tests cover the crop path and the ratio -1 path that skips cropping, and two drive
 * PressImgManager directly to check that batches sharing the service do not end each other early.
 * Compression finishes off the main thread, so waitFor polls a result array while idling the main
 * looper.
 */
package com.torveria.lzclib.ViewHelper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.torveria.lzclib.Activity.PicCultActivity;
import com.torveria.lzclib.Activity.PickImgActivity;
import com.torveria.lzclib.Helper.PressImgManager;
import com.torveria.lzclib.R;
import com.torveria.lzclib.Service.PressImgService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DefaultChoicePhotoHelperTest {
    private PressImgService service;
    private Application app;
    private Activity host;

    /**
     * Static because Robolectric builds AlbumProvider itself, with no way to pass it the file;
     * setUp assigns it before the provider is registered.
     */
    static File albumImage;

    /** The system album: one image, listed by _ID, with its DATA path (its bytes are registered below). */
    public static class AlbumProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with one row: the _ID column gets 7 and every other requested column
         * gets the image path; a null projection is not handled.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                // The id 7 must match the one appended to the content URI whose bytes setUp
                // registers.
                row[i] = MediaStore.Images.Media._ID.equals(projection[i]) ? (Object) 7L : albumImage.getPath();
            }
            cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes are not supported: insert, delete and update change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        albumImage = new File(app.getFilesDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(albumImage)) {
            // A blank 400 by 300 bitmap saved as JPEG at quality 90; every size asserted below is
            // derived from these dimensions.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registered under MediaStore's authority, so queries on MediaStore image URIs reach this
        // provider.
        Robolectric.setupContentProvider(AlbumProvider.class, MediaStore.AUTHORITY);
        // Opening the content URI for id 7 yields a fresh stream over the album file on each call;
        // the checked exception is wrapped because the supplier cannot throw it.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), () -> {
                    try {
                        return new FileInputStream(albumImage);
                    } catch (java.io.FileNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                });
        // Granted so the album screen's storage permission check passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // kept in a field: the service's handler holds it only weakly
        service = Robolectric.buildService(PressImgService.class).create().get();
        // Makes any bind to PressImgService receive this service's binder without a real
        // connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PressImgService.class), service.onBind(null));

        // Screens are started for result from this activity, and its shadow records each intent
        // for the test to read.
        host = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void albumPickCropAndCompress() throws Exception {
        DefaultChoicePhotoHelper.Option option = new DefaultChoicePhotoHelper.Option();
        // bili is the crop ratio: frame height = width × 0.5; the compressed image must fit within
        // 100 by 100.
        option.bili = 0.5f;
        option.option.maxWidth = 100;
        option.option.maxHeight = 100;
        final Uri[] result = new Uri[1];
        DefaultChoicePhotoHelper helper = pickFromAlbum(option, result);

        // crop screen: the frame keeps the asked ratio (height = width * 0.5) over the whole width
        ShadowActivity.IntentForResult cult = shadowOf(host).getNextStartedActivityForResult();
        // 1320 is the request code of the crop screen.
        assertEquals(1320, cult.requestCode);
        assertEquals(PicCultActivity.class.getName(), cult.intent.getComponent().getClassName());
        PicCultActivity cultActivity = Robolectric.buildActivity(PicCultActivity.class, cult.intent).setup().get();
        // Confirms the crop with the frame as first shown, which spans the full width.
        cultActivity.findViewById(R.id.pic_cult_sure).performClick();
        Intent cropped = shadowOf(cultActivity).getResultIntent();
        BitmapFactory.Options size = bounds(cropped.getData());
        assertEquals(400, size.outWidth);
        // 400 wide × 0.5 = 200 high, with a tolerance of 1 for rounding.
        assertEquals(200, size.outHeight, 1);
        // The crop result is fed back by hand; this call is what hands the cropped image on to
        // compression.
        helper.onCultActivityResultDo(1320, shadowOf(cultActivity).getResultCode(), cropped);

        // compression service: scaled to fit 100 x 100
        waitFor(result);
        assertNotNull(result[0]);
        size = bounds(result[0]);
        assertEquals(100, size.outWidth);
        // 400 by 200 scaled to fit 100 by 100: width limits, factor 100 / 400 = 0.25, giving 100
        // by 50.
        assertEquals(50, size.outHeight);
    }

    @Test
    public void albumPickWithRatioMinusOneIsCompressedUncropped() throws Exception {
        DefaultChoicePhotoHelper.Option option = new DefaultChoicePhotoHelper.Option();
        // -1 means no crop: the picked image goes straight to compression.
        option.bili = -1;
        option.option.maxWidth = 100;
        option.option.maxHeight = 100;
        final Uri[] result = new Uri[1];
        pickFromAlbum(option, result);
        // No crop screen was started after the album pick.
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        waitFor(result);
        assertNotNull(result[0]);
        // The uncropped 400 by 300 image scaled by 0.25 gives 100 by 75.
        assertEquals(75, bounds(result[0]).outHeight);
    }

    @Test
    public void missingFileDoesNotEndAnotherBatch() throws Exception {
        PressImgManager manager = boundManager();
        Uri image = Uri.fromFile(albumImage);
        // The first URI names a file that was never written; the second is the real album image.
        PressImgManager.PressTask missing = new PressImgManager.PressTask(new Uri[]{Uri.fromFile(new File(app.getFilesDir(), "gone.jpg")), image}, new PressImgService.Option());
        PressImgManager.PressTask other = new PressImgManager.PressTask(image, new PressImgService.Option());
        String[][] paths = new String[1][];
        manager.addPressTask(missing);
        manager.addPressTask(other);
        // Only the other task has a callback, so paths fills only when that batch finishes.
        manager.registerCallBack(other.getUuid(), finishInto(paths));
        manager.startPress(missing.getUuid());
        manager.startPress(other.getUuid());
        waitFor(paths);
        // One input image gives one output path, even though the failing batch ran alongside it.
        assertEquals(1, paths[0].length);
    }

    @Test
    public void stoppingOneBatchLetsAnotherFinish() throws Exception {
        PressImgManager manager = boundManager();
        Uri image = Uri.fromFile(albumImage);
        PressImgManager.PressTask stopped = new PressImgManager.PressTask(image, new PressImgService.Option());
        // Six copies of the same image, so this batch runs long enough to overlap the stop.
        PressImgManager.PressTask six = new PressImgManager.PressTask(new Uri[]{image, image, image, image, image, image}, new PressImgService.Option());
        String[][] paths = new String[1][];
        manager.addPressTask(stopped);
        manager.addPressTask(six);
        manager.registerCallBack(six.getUuid(), finishInto(paths));
        manager.startPress(stopped.getUuid());
        manager.startPress(six.getUuid());
        // Stopped right after both batches start; the six-image batch must still finish in full.
        manager.stopPress(stopped.getUuid());
        waitFor(paths);
        // All six outputs arrive, so stopping the first batch did not cancel the second.
        assertEquals(6, paths[0].length);
    }

    /** album screen: lists the image, the user taps it and confirms */
    private DefaultChoicePhotoHelper pickFromAlbum(DefaultChoicePhotoHelper.Option option, final Uri[] result) {
        DefaultChoicePhotoHelper helper = new DefaultChoicePhotoHelper(host, option);
        helper.setOnChoiceFinishListener(new DefaultChoicePhotoHelper.onChoiceFinishListener() {
            @Override public void onFinish(Uri uri) { result[0] = uri; }
            @Override public void onCancel() { }
            @Override public void onFail(String msg) { throw new AssertionError(msg); }
        });
        helper.callAlbum();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(3560, pick.requestCode);
        PickImgActivity pickActivity = Robolectric.buildActivity(PickImgActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) pickActivity.findViewById(R.id.pick_img_grid);
        assertEquals(1, grid.getAdapter().getCount());
        // Clicks grid position 0 with id 0, as a tap on the first cell would.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        pickActivity.findViewById(R.id.pick_img_sure).performClick();
        helper.onCultActivityResultDo(3560, shadowOf(pickActivity).getResultCode(), shadowOf(pickActivity).getResultIntent());
        return helper;
    }

    /**
     * prepare starts the bind; idling the main looper delivers the service connection, so the
     * manager is bound before any task is added.
     */
    private PressImgManager boundManager() {
        PressImgManager manager = new PressImgManager(app);
        manager.prepare(null);
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    private static PressImgManager.PressCallBack finishInto(final String[][] paths) {
        return new PressImgManager.PressCallBack() {
            // Storing the result makes waitFor stop polling.
            @Override public void onFinish(String uuid, String[] result) { paths[0] = result; }
            @Override public void onError(String uuid, int index, String message) { throw new AssertionError(message); }
        };
    }

    /**
     * Up to 250 rounds of 20 ms, about 5 s; each round first runs callbacks posted to the main
     * thread. On timeout it returns quietly and the caller's assertNotNull fails.
     */
    private static void waitFor(Object[] result) throws InterruptedException {
        for (int i = 0; i < 250 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * inJustDecodeBounds fills only outWidth and outHeight, without decoding pixels; the URI's
     * path is read as a file path, so only file URIs work here.
     */
    private static BitmapFactory.Options bounds(Uri fileUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileUri.getPath(), options);
        return options;
    }
}
