/*
 * Checks that ShowBigImgViewPagerAdapter shows the right image on each page of a ViewPager. Six
 * PNG files of different widths are written to the activity's files directory and wrapped as
 * WrapperUri entries in a BigImgShowData. The adapter is set on a pager and also registered as its
 * page listener. Each page is selected in turn, and waitForWidth idles the main looper until that
 * page's BigImgImageView holds a decoded bitmap whose width is compared with the file's.
 */
package com.torveria.lzclib.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.torveria.lzclib.Data.BigImgShowData;
import com.torveria.lzclib.Data.WrapperUri;
import com.torveria.lzclib.View.BigImgImageView;
import com.torveria.lzclib.ViewHelper.BigImgDataRequestHelper;
import com.torveria.lzclib.ViewHelper.ImgControlNormal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Under native graphics, with the app's own Fresco setup (TestUUApplication). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowBigImgViewPagerAdapterTest {

    @Test
    public void pagesThroughImagesShowingEachOne() throws Exception {
        // A plain Activity is enough as host; the pager is set as its content so its pages get
        // laid out.
        Activity activity = Robolectric.setupActivity(Activity.class);
        BigImgShowData data = new BigImgShowData();
        // widths 40, 50, ... tell the images apart
        for (int i = 0; i < 6; i++) {
            File file = new File(activity.getFilesDir(), "big" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Page i gets a 30-pixel-high image 40 + 10·i wide, so page 0 is 40 wide and page
                // 5 is 90; the quality value has no effect on PNG output.
                Bitmap.createBitmap(40 + 10 * i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            data.add(new WrapperUri(Uri.fromFile(file), null), 0);
        }
        ShowBigImgViewPagerAdapter adapter = new ShowBigImgViewPagerAdapter(activity, data, new BigImgDataRequestHelper(), 0);
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        // The listener is added after setAdapter, so the first page's selection is delivered by
        // calling onPageSelected directly on the next line.
        pager.addOnPageChangeListener(adapter);
        adapter.onPageSelected(0);
        assertEquals(6, adapter.getCount());

        // six pages share four views; each selected page shows its own image
        for (int page = 0; page < 6; page++) {
            if (page > 0) {
                // false jumps straight to the page without a smooth scroll, so the listener sees
                // that page selected at once.
                pager.setCurrentItem(page, false);
            }
            assertEquals(page, adapter.getCurrentPosition());
            // The control for the page is cast to ImgControlNormal to reach its image view.
            BigImgImageView view = ((ImgControlNormal) adapter.getImgControlBase(page)).getImageView();
            // For page 3, for example, the expected width is 40 + 10·3 = 70.
            assertEquals(40 + 10 * page, waitForWidth(view));
        }
        // not zoomed: back is not consumed
        assertFalse(adapter.back());
    }

    /**
     * Polls up to 250 times, idling the main looper and sleeping 20 ms between tries, about five
     * seconds in all, so background image loading can finish; it returns -1 when no bitmap
     * arrives, which makes the width assertion fail.
     */
    private static int waitForWidth(BigImgImageView view) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The drawable must be a BitmapDrawable that already has a bitmap before its width is
            // read.
            if (view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null) {
                return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
            }
            Thread.sleep(20);
        }
        return -1;
    }
}
