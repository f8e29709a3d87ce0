/*
 * Compresses an image file into a JPEG that fits inside maxWidth x maxHeight. compressImg reads
 * only the bounds, gets the target size from targetSize, picks a power-of-two sample with
 * sampleSize, decodes, scales exactly to the target and writes at quality pressRadio * 100.
 * calcPressTaskMemoryUse runs the same bounds, size and sample steps to estimate the bytes a task
 * will need. preDoOption changes option.maxWidth or maxHeight in place, so it has to run before
 * the size is computed for the change to count.
 */
package com.torveria.lzclib.Untils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.torveria.lzclib.Service.PressImgService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片压缩工具：缩放到不超过 maxWidth x maxHeight，再按 pressRadio（JPEG质量，0~1）写出
 */
public class PressImgUntil {
    /**
     * 高宽比(或宽高比)超过此值视为长图
     */
    private static final int LONG_IMG_RADIO = 3;

    /**
     * Returns false when the origin has no readable bounds, when decoding fails or when writing
     * fails. Example: 4000x3000 with limits 1080x1920 gives scale 0.27 and a 1080x810 target; the
     * sample is 2, because 4 would give 1000 < 1080; so 2000x1500 is decoded and then scaled to
     * 1080x810.
     */
    public static boolean compressImg(Context context, File origin, File target, float pressRadio, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = readBounds(origin);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        int[] size = targetSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        // The bounds Options object is reused, so this flag must be cleared or decodeFile would
        // again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, size[0], size[1]);
        Bitmap bitmap = BitmapFactory.decodeFile(origin.getPath(), options);
        if (bitmap == null) {
            return false;
        }
        Bitmap scaled = bitmap;
        // The sampled decode is usually still larger than the target, because sampling goes only
        // in steps of two; the unscaled bitmap is recycled at once since only scaled is used from
        // here on.
        if (bitmap.getWidth() != size[0] || bitmap.getHeight() != size[1]) {
            scaled = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
            bitmap.recycle();
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            // A pressRadio of 0.8 gives quality 80; the stream is closed before the finally block
            // recycles the bitmap.
            return scaled.compress(Bitmap.CompressFormat.JPEG, (int) (pressRadio * 100), out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            scaled.recycle();
        }
    }

    /**
     * 长图只按较短的一边限制，长的一边放开到同比例的长度，避免长图被缩得看不清
     */
    public static void preDoOption(Context context, Uri uri, PressImgService.Option option) {
        if (!option.specialDealLongImg) {
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The source is a Uri, so its bounds are read through the content resolver and not from a
        // file path.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        int w = bounds.outWidth, h = bounds.outHeight;
        if (w <= 0 || h <= 0) {
            return;
        }
        // Example: 1000x5000 with limits 1080x1920 counts as long (5000 > 3000); maxHeight becomes
        // 5000 * min(1000, 1080) / 1000 = 5000, so only the width limit scales it. The long cast
        // keeps h * w from overflowing int.
        if (h > w * LONG_IMG_RADIO) {
            option.maxHeight = (int) ((long) h * Math.min(w, option.maxWidth) / w);
        } else if (w > h * LONG_IMG_RADIO) {
            option.maxWidth = (int) ((long) w * Math.min(h, option.maxHeight) / h);
        }
    }

    /**
     * 估算压缩时占用的内存：解码后的采样图加缩放后的图，ARGB_8888 每像素4字节
     */
    public static long calcPressTaskMemoryUse(Context context, PressImgService.PressMsg pressMsg) {
        BitmapFactory.Options options = readBounds(pressMsg.originFile);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 0;
        }
        int[] size = targetSize(options.outWidth, options.outHeight, pressMsg.option.maxWidth, pressMsg.option.maxHeight);
        int sample = sampleSize(options.outWidth, options.outHeight, size[0], size[1]);
        // Each side is divided by the sample as an integer. Example: 4000x3000 at sample 2 gives
        // 2000 * 1500 * 4 = 12,000,000 bytes, plus 1080 * 810 * 4 = 3,499,200 for the scaled copy.
        long decoded = (long) (options.outWidth / sample) * (options.outHeight / sample) * 4;
        return decoded + (long) size[0] * size[1] * 4;
    }

    private static BitmapFactory.Options readBounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    /**
     * 保持比例缩到不超过 maxWidth x maxHeight，小图不放大
     */
    private static int[] targetSize(int width, int height, int maxWidth, int maxHeight) {
        // The scale is capped at 1, so small images keep their size; Math.max keeps each side at
        // least 1 pixel for extreme ratios.
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }

    /**
     * 不小于目标尺寸的最大2的幂采样率
     */
    private static int sampleSize(int width, int height, int targetWidth, int targetHeight) {
        int sample = 1;
        // Keeps doubling while one more halving still leaves both sides at or above the target, so
        // the decoded bitmap is never smaller than the target and only needs scaling down.
        while (width / (sample * 2) >= targetWidth && height / (sample * 2) >= targetHeight) {
            sample *= 2;
        }
        return sample;
    }
}
