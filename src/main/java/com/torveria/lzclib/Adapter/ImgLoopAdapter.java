/*
 * Pager adapter that shows one inflated page per ImgLoopData item, each with an image loaded from
 * the item's URL. setDatas must run before any page is built, because it sizes the views cache
 * that instantiateItem fills lazily. Pages stay in that cache after destroyItem, so returning to a
 * page reuses its view without loading the image again.
 */
package com.torveria.lzclib.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.ViewHelper.ImgLoopData;

import java.util.ArrayList;
import java.util.List;

public class ImgLoopAdapter<T extends ImgLoopData> extends PagerAdapter {

    private List<T> datas = new ArrayList<>();

    private Context context;
    private int layoutId;
    private int imgId;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Holds one cached page per data position. Each setDatas call replaces it with a new, empty
     * array.
     */
    private View[] views;

    public ImgLoopAdapter(Context context, int layoutId, int imgId) {
        this.context = context;
        this.layoutId = layoutId;
        this.imgId = imgId;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (views[position] == null) {
            views[position] = LayoutInflater.from(context).inflate(layoutId, container, false);
            SimpleDraweeView simpleDraweeView = views[position].findViewById(imgId);
            // Loads at full screen width, with the height taken from the view's aspect ratio: at
            // 1080 px wide and a ratio of 2.0, the request is 1080 by 540.
            FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / simpleDraweeView.getAspectRatio()), simpleDraweeView, datas.get(position).getImgUrl());
        }
        views[position].setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // There is no AdapterView here, so the parent is null and position is passed as
                // both the position and the id.
                onItemClickListener.onItemClick(null, v, position, position);
            }
        });
        container.addView(views[position]);
        return views[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
        views = new View[datas.size()];
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<T> getDatas() {
        return datas;
    }
}
