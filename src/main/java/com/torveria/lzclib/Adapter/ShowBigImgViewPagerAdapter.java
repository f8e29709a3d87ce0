/*
 * Big-image pager that shows many pages with a small pool of reusable image controls, handing data
 * loading to a BigImgPresenter through the BigImgContract.View methods. The constructor builds the
 * pool and a table from position to control. When a page is selected, the adapter checks whether
 * that control last showed the same position, then asks the presenter either to load fresh data or
 * to refresh the reselected page. getCount and the presenter calls depend on setPresenter having
 * been called, since the constructor keeps no reference to the presenter it creates.
 */
package com.torveria.lzclib.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.lzclib.Data.BigImgShowData;
import com.torveria.lzclib.IView.BigImgContract;
import com.torveria.lzclib.Presenter.BigImgPresenter;
import com.torveria.lzclib.View.BigImgImageView;
import com.torveria.lzclib.ViewHelper.BigImgDataRequestHelper;
import com.torveria.lzclib.ViewHelper.ImgControlGif;
import com.torveria.lzclib.ViewHelper.ImgControlNormal;
import com.torveria.lzclib.ViewInterface.ImgControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 *通过ImgControl接口统一数据，复用view
 */
public class ShowBigImgViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, BigImgContract.View {
    private int position = 0;

    /**
     * Maps each shared control view to the position it was last selected at; this is how reuse is
     * detected.
     */
    private HashMap<View, Integer> viewUseHashMap = new HashMap<>();

    private BigImgPresenter bigImgPresenter;
    private Context context;
    private static final int normalMaxView = 4;
    private static final int gifMaxView = 3;
    private ImgControl[] views;

    public ShowBigImgViewPagerAdapter(Context context, BigImgShowData bigImgShowData, BigImgDataRequestHelper bigImgDataRequestHelper, int startPosition) {
        this.context = context;
        new BigImgPresenter(this, bigImgShowData, bigImgDataRequestHelper);
        position = startPosition;
        initAllViews(bigImgShowData);
    }

    private void initAllViews(BigImgShowData bigImgShowData) {
        List<ImgControl> normalImgList = new ArrayList<>();
        List<ImgControl> gifImgList = new ArrayList<>();
        // At most four normal and three GIF controls exist, and fewer when the data has fewer
        // images of that type.
        int normalImgViewCount = normalMaxView > bigImgShowData.getCount(0) ? bigImgShowData.getCount(0) : normalMaxView;
        int gifImgViewCount = gifMaxView > bigImgShowData.getCount(1) ? bigImgShowData.getCount(1) : gifMaxView;
        for (int i = 0; i < normalImgViewCount; i++) {
            normalImgList.add(new ImgControlNormal(context));
        }
        for (int i = 0; i < gifImgViewCount; i++) {
            gifImgList.add(new ImgControlGif(context));
        }
        views = new ImgControl[bigImgShowData.getCount()];
        int normalImgTempCount = 0, gifImgTempCount = 0;
        for (int i = 0; i < views.length; i++) {
            if (bigImgShowData.getData(i).getImgType() == 0) {
                // Controls are dealt round-robin per type. With six normal images and four
                // controls, positions get controls 0, 1, 2, 3, 0, 1, so pages far enough apart
                // share a view.
                views[i] = normalImgList.get(normalImgTempCount % normalImgViewCount);
                normalImgTempCount++;
            } else if (bigImgShowData.getData(i).getImgType() == 1) {
                views[i] = gifImgList.get(gifImgTempCount % gifImgViewCount);
                gifImgTempCount++;
            }
        }
    }

    @Override
    public int getCount() {
        return bigImgPresenter.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views[position].getView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) //销毁Item
    {
        container.removeView(views[position].getView());
        // Removal goes through the position's control rather than the passed object, and the
        // presenter drops that position's data.
        bigImgPresenter.removeData(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int newPosition) {
        int oldPosition = position;
        position = newPosition;
        // A control that last showed another position, or nothing, holds stale content and needs
        // initData. Otherwise the presenter refreshes using the old and new positions.
        boolean isRecycle = isRecycleView(newPosition);
        if (isRecycle) {
            bigImgPresenter.initData(position);
        } else {
            bigImgPresenter.onReChoiceRefresh(position, oldPosition);
        }
        // Recorded after the presenter call, so the next check compares against this selection.
        viewUseHashMap.put(views[newPosition].getView(), newPosition);
    }

    private boolean isRecycleView(int position) {
        Integer shownPosition = viewUseHashMap.get(views[position].getView());
        return shownPosition == null || viewUseHashMap.get(views[position].getView()) != position;
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public boolean back() {
        // Only normal controls carry a BigImgImageView. On a GIF page this returns false without
        // touching any view.
        if (views[position].getImgType() != 0) {
            return false;
        } else {
            BigImgImageView bigImgImageView = ((ImgControlNormal) views[position]).getImageView();
            return bigImgImageView.backImageAnim();
        }
    }

    public void setIsAnim(boolean isAnim) {
        // Has no effect on GIF pages, matching back.
        if (views[position].getImgType() == 0) {
            BigImgImageView bigImgImageView = ((ImgControlNormal) views[position]).getImageView();
            bigImgImageView.setAnim(isAnim);
        }

    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void setPresenter(BigImgPresenter presenter) {
        bigImgPresenter = presenter;
    }

    @Override
    public ImgControl getImgControlBase(int position) {
        return views[position];
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }


}
