package com.ixnevan.youyoucar;

import android.graphics.BitmapFactory;
import android.support.v4.content.FileProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.soloader.SoLoader;
import com.torveria.lzclib.Data.OkHttpInstance;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric's stand-in for UUApplication (found as Test + the manifest's application name): the
 * host's part, with no change to the app.
 * Fresco's native code can't load under Robolectric: SoLoader's test mode keeps it from loading,
 * and Fresco is set up again as the app sets it up (its OkHttp client, downsampling) but with
 * Java-heap memory chunks, no native transcoding, and a plain BitmapFactory decoder (Robolectric's
 * bitmaps can't be decoded into the reused bitmaps that Fresco's own decoder asks for).
 * The share registrations that LzcLibInit makes stay off native code and the network: Weibo and QQ
 * are the stand-ins in stubs/sdk, and WeChat's registerApp only looks for the WeChat app among the
 * installed packages.
 * Each test is a new process, so FileProvider's static cache of roots, which Robolectric keeps
 * between tests, starts empty, as it does in a new process.
 */
public class TestUUApplication extends UUApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        ImagePipelineConfig.Builder images = OkHttpImagePipelineConfigFactory.newBuilder(this, OkHttpInstance.getClient())
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoder((image, length, quality, decodeOptions) -> {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = image.getSampleSize();
                    return new CloseableStaticBitmap(BitmapFactory.decodeStream(image.getInputStream(), null, options),
                            SimpleBitmapReleaser.getInstance(), quality, image.getRotationAngle());
                });
        images.experiment().setNativeCodeDisabled(true);
        Fresco.shutDown();
        Fresco.initialize(this, images.build());
    }
}
