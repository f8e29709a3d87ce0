/*
 * One reusable image-viewer page: its root view and its type code.
 */
package com.torveria.lzclib.ViewInterface;

import android.view.View;

/**
 * 大图浏览的一页，按图片类型复用
 */
public interface ImgControl {
    View getView();

    /**
     * 0 普通图片，1 gif
     */
    int getImgType();
}
