/*
 * One image-viewer page: a black FrameLayout holding a full-size BigImgImageView and a centred
 * failure text that starts hidden. setBitmap shows a bitmap and hides the text, while showFail
 * clears the image and shows the text, so the two states are never shown together. getImgType
 * returns 0 for this page type.
 */
package com.torveria.lzclib.ViewHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torveria.lzclib.R;
import com.torveria.lzclib.View.BigImgImageView;
import com.torveria.lzclib.ViewInterface.ImgControl;

/**
 * 普通图片页：可缩放的大图，加载失败时显示提示
 */
public class ImgControlNormal implements ImgControl {
    private FrameLayout root;
    private BigImgImageView imageView;
    private TextView failText;

    public ImgControlNormal(Context context) {
        root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        imageView = new BigImgImageView(context);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        failText = new TextView(context);
        failText.setText(R.string.lib_photo_load_fail);
        failText.setTextColor(Color.WHITE);
        failText.setVisibility(View.GONE);
        root.addView(failText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * 显示占位图或原图，null 清空
     */
    public void setBitmap(Bitmap bitmap) {
        // Hiding the text first means a bitmap that arrives after showFail also clears the failure
        // message.
        failText.setVisibility(View.GONE);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * 失败时占位图已被释放，一并清空
     */
    public void showFail() {
        imageView.setImageBitmap(null);
        failText.setVisibility(View.VISIBLE);
    }

    /**
     * Lets callers work on the image view directly.
     */
    public BigImgImageView getImageView() {
        return imageView;
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public int getImgType() {
        return 0;
    }
}
