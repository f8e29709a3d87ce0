/*
 * Loads two versions of each WrapperUri through Fresco's image pipeline: a placeholder from its
 * low uri, decoded at a third of the screen size, and the full image, decoded at screen size. Both
 * are kept as cloned references in two maps keyed by Uri, with a set of uris whose full load
 * failed. callData starts both loads, and the subscribers run on the UI thread, fill the maps and
 * notify the listener. A placeholder is closed once its full image arrives or fails, and a
 * placeholder arriving after the full image is dropped. Readers pull bitmaps through the getters,
 * and clear closes every stored reference.
 */
package com.torveria.lzclib.ViewHelper;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Data.WrapperUri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BigImgDataRequestHelper {
    /**
     * Full images keyed by WrapperUri.getUri(); each value is a clone this helper owns, closed
     * when replaced by a later load or in clear.
     */
    private HashMap<Uri, CloseableReference<CloseableImage>> data=new HashMap<>();
    /**
     * Placeholders keyed by the low uri, not the main uri, so lookups from getDataBitmap go
     * through wrapperUri.getLowUri().
     */
    private HashMap<Uri, CloseableReference<CloseableImage>> holderData=new HashMap<>();
    /**
     * Uris whose full load failed; a later successful load removes the uri, while clear leaves
     * this set untouched.
     */
    private Set<Uri> failSet=new HashSet<>();

    private ImgDataLoadCompleteListener imgDataLoadCompleteListener;

    public interface ImgDataLoadCompleteListener{
        void onRealDataLoadComplete(WrapperUri wrapperUri);
        void onHolderDataLoadComplete(WrapperUri wrapperUri);
        void onRealDataFail(WrapperUri wrapperUri);
    }

    /**
     * Returns null when there is no entry, the reference is closed, the image is not a bitmap or
     * the bitmap is recycled; the bitmap is usable only while the stored reference stays open.
     */
    public Bitmap getRealDataBitmap(Uri uri){
        return getBitmapFromCloseableRef(data.get(uri));
    }

    public Bitmap getHolderBitmap(Uri uri){
        return getBitmapFromCloseableRef(holderData.get(uri));
    }

    public boolean checkFail(Uri uri){
        return failSet.contains(uri);
    }



    /**
     * Both requests are asynchronous, so either may finish first; the placeholder callback checks
     * for a stored full image and skips itself in that case.
     */
    public void callData(WrapperUri uri){
        getHolderData(uri);
        getDataBitmap(uri);
    }

    /**
     * Looks only at the full image, never the placeholder.
     */
    public boolean checkFinish(WrapperUri wrapperUri){
        CloseableReference<CloseableImage> reference=data.get(wrapperUri.getUri());
        return reference!=null&&reference.isValid();
    }

    /**
     * Only CloseableBitmap yields a bitmap; any other CloseableImage type falls through and gives
     * null.
     */
    private Bitmap getBitmapFromCloseableRef(CloseableReference<CloseableImage> ref){
        if (ref==null||!ref.isValid()){
            return null;
        }
        Bitmap bitmap=null;
        CloseableImage closeableImage=ref.get();
        if (closeableImage instanceof CloseableBitmap){
            bitmap=((CloseableBitmap) closeableImage).getUnderlyingBitmap();
            if (bitmap==null){
                return null;
            }
            if (bitmap.isRecycled()){
                bitmap=null;
            }
        }
        return bitmap;
    }



    public void removeData(WrapperUri wrapperUri){
    }

    private void getHolderData(WrapperUri wrapperUri){
        Uri holderUri=wrapperUri.getLowUri();
        if (holderUri==null){
            return;
        }
        ImagePipeline imagePipeline= Fresco.getImagePipeline();
        // Integer division sets the decode target, e.g. a 1080x1920 screen gives 360x640.
        ImageRequest imageRequest= ImageRequestBuilder.newBuilderWithSource(holderUri)
                .setResizeOptions(new ResizeOptions(ScreenData.widthPX/3,ScreenData.heightPX/3))
                .build();
        DataSource<CloseableReference<CloseableImage>> dataSource= imagePipeline.fetchDecodedImage(imageRequest,"");
        // Callbacks run on the UI thread executor, so the maps and set are only changed from that
        // thread.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {

            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Intermediate results are ignored; only the final result is stored.
                if (!dataSource.isFinished()){
                    return;
                }
                CloseableReference<CloseableImage> ref=dataSource.getResult();
                if (ref!=null&&ref.isValid()){
                    try {
                        // the placeholder is not needed once the real image is loaded
                        if (data.get(wrapperUri.getUri())!=null){
                            return;
                        }
                        // A clone is stored because the reference from getResult is closed in the
                        // finally block below.
                        // A placeholder stored by an earlier load is replaced, so it is closed.
                        CloseableReference.closeSafely(holderData.put(holderUri,ref.clone()));
                        if (imgDataLoadCompleteListener!=null){
                            imgDataLoadCompleteListener.onHolderDataLoadComplete(wrapperUri);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        CloseableReference.closeSafely(ref);
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        }, UiThreadImmediateExecutorService.getInstance());
    }


    private void getDataBitmap(WrapperUri wrapperUri){
        final Uri uri=wrapperUri.getUri();
        ImagePipeline imagePipeline= Fresco.getImagePipeline();
        ImageRequest imageRequest= ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(ScreenData.widthPX,ScreenData.heightPX))
                .build();
        DataSource<CloseableReference<CloseableImage>> dataSource= imagePipeline.fetchDecodedImage(imageRequest,"");
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {

            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (!dataSource.isFinished()){
                    return;
                }
                CloseableReference<CloseableImage> ref=dataSource.getResult();
                if (ref!=null&&ref.isValid()){
                    try {
                        // A full image stored by an earlier load is replaced, so it is closed.
                        CloseableReference.closeSafely(data.put(uri,ref.clone()));
                        // A success after an earlier failure clears the failed mark.
                        failSet.remove(uri);

                        if (imgDataLoadCompleteListener!=null){
                            imgDataLoadCompleteListener.onRealDataLoadComplete(wrapperUri);
                        }
                        // The placeholder is removed only after the listener is told, so
                        // getHolderBitmap still works inside onRealDataLoadComplete.
                        if (holderData.get(wrapperUri.getLowUri())!=null){
                            CloseableReference.closeSafely(holderData.get(wrapperUri.getLowUri()));
                            holderData.remove(wrapperUri.getLowUri());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        CloseableReference.closeSafely(ref);
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Here the placeholder is closed before the listener call, so getHolderBitmap
                // returns null inside onRealDataFail, and failSet is filled only afterwards, so
                // checkFail is still false there.
                if (holderData.get(wrapperUri.getLowUri())!=null){
                    CloseableReference.closeSafely(holderData.get(wrapperUri.getLowUri()));
                    holderData.remove(wrapperUri.getLowUri());
                }
                if (imgDataLoadCompleteListener!=null){
                    imgDataLoadCompleteListener.onRealDataFail(wrapperUri);
                }
                failSet.add(uri);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Requests already started are not cancelled here, so their callbacks can store new entries
     * after clearing.
     */
    public void clear(){
        for (Map.Entry<Uri, CloseableReference<CloseableImage>> entry:data.entrySet()){
            CloseableReference.closeSafely(entry.getValue());
        }
        for (Map.Entry<Uri, CloseableReference<CloseableImage>> entry:holderData.entrySet()){
            CloseableReference.closeSafely(entry.getValue());
        }
        data.clear();
        holderData.clear();
    }

    public ImgDataLoadCompleteListener getImgDataLoadCompleteListener() {
        return imgDataLoadCompleteListener;
    }

    /**
     * Every callback checks for null, so passing null just silences notifications.
     */
    public void setImgDataLoadCompleteListener(ImgDataLoadCompleteListener imgDataLoadCompleteListener) {
        this.imgDataLoadCompleteListener = imgDataLoadCompleteListener;
    }
}
