/*
 * Lets any item supply the image URL string it is shown with.
 */
package com.torveria.lzclib.ViewHelper;

public interface ImgLoopData {
    String getImgUrl();
}
