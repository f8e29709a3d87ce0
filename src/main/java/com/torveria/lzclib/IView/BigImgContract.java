/*
 * Big-image browsing contract: BigImgPresenter registers itself through setPresenter, then asks
 * the view for each position's reused ImgControl and the current position.
 */
package com.torveria.lzclib.IView;

import com.torveria.lzclib.Presenter.BigImgPresenter;
import com.torveria.lzclib.ViewInterface.ImgControl;

/**
 * 大图浏览的 MVP 约定
 */
public interface BigImgContract {
    interface View {
        void setPresenter(BigImgPresenter presenter);

        /**
         * 该位置的页面所用的 ImgControl（页面之间复用）
         */
        ImgControl getImgControlBase(int position);

        int getCurrentPosition();
    }
}
