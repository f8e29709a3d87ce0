/*
 * One image-viewer page that shows an image through a Fresco SimpleDraweeView on a black
 * background, fitted inside the view. setUri installs a new controller with an optional
 * low-resolution request first and animations that play on their own; getImgType returns 1 for
 * this page type.
 */
package com.torveria.lzclib.ViewHelper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.torveria.lzclib.Data.WrapperUri;
import com.torveria.lzclib.ViewInterface.ImgControl;

/**
 * gif 页：交给 Fresco 的 Drawee 加载并自动播放（播放动图需要 Fresco 的动图模块，没有时显示第一帧）
 */
public class ImgControlGif implements ImgControl {
    private SimpleDraweeView draweeView;

    public ImgControlGif(Context context) {
        draweeView = new SimpleDraweeView(context);
        draweeView.setBackgroundColor(Color.BLACK);
        draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    }

    public void setUri(WrapperUri wrapperUri) {
        // Without a low URI no low-resolution request is made; passing the old controller lets
        // Fresco reuse it when the page is bound to a new image.
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(wrapperUri.getLowUri() == null ? null : ImageRequest.fromUri(wrapperUri.getLowUri()))
                .setImageRequest(ImageRequest.fromUri(wrapperUri.getUri()))
                .setAutoPlayAnimations(true)
                .setOldController(draweeView.getController())
                .build());
    }

    @Override
    public View getView() {
        return draweeView;
    }

    @Override
    public int getImgType() {
        return 1;
    }
}
