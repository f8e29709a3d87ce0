/*
 * Binds image data to page controls that the view reuses across positions. initData records each
 * control's position in bindPositions. A gif control (type 1) only gets its Uri. A normal control
 * shows the finished bitmap, or shows a placeholder and asks BigImgDataRequestHelper to load. The
 * helper's three listener callbacks use bindPositions to find the normal controls still showing
 * that WrapperUri and update them. The constructor wires the helper listener and the view's
 * presenter.
 */
package com.torveria.lzclib.Presenter;

import com.torveria.lzclib.Data.BigImgShowData;
import com.torveria.lzclib.Data.WrapperUri;
import com.torveria.lzclib.IView.BigImgContract;
import com.torveria.lzclib.ViewHelper.BigImgDataRequestHelper;
import com.torveria.lzclib.ViewHelper.ImgControlGif;
import com.torveria.lzclib.ViewHelper.ImgControlNormal;
import com.torveria.lzclib.ViewInterface.ImgControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大图浏览：普通图片经 BigImgDataRequestHelper 取占位图和原图再交给页面，gif 页自行加载
 */
public class BigImgPresenter implements BigImgDataRequestHelper.ImgDataLoadCompleteListener {
    private BigImgContract.View view;
    private BigImgShowData data;
    private BigImgDataRequestHelper helper;
    /**
     * 每个页面当前绑定的位置，加载完成时据此找到要刷新的页面
     */
    private Map<ImgControl, Integer> bindPositions = new HashMap<>();

    public BigImgPresenter(BigImgContract.View view, BigImgShowData data, BigImgDataRequestHelper helper) {
        this.view = view;
        this.data = data;
        this.helper = helper;
        helper.setImgDataLoadCompleteListener(this);
        view.setPresenter(this);
    }

    public int getCount() {
        return data.getCount();
    }

    /**
     * 页面被复用到新位置：绑定该位置的数据
     */
    public void initData(int position) {
        ImgControl control = view.getImgControlBase(position);
        // Re-putting a reused control overwrites its old position, so results for the image it
        // showed before no longer reach it.
        bindPositions.put(control, position);
        WrapperUri wrapperUri = data.getData(position).getWrapperUri();
        if (control.getImgType() == 1) {
            ((ImgControlGif) control).setUri(wrapperUri);
            return;
        }
        ImgControlNormal normal = (ImgControlNormal) control;
        // The full bitmap is used once loaded; otherwise the low-resolution placeholder shows
        // until onRealDataLoadComplete or onRealDataFail arrives.
        if (helper.checkFinish(wrapperUri)) {
            normal.setBitmap(helper.getRealDataBitmap(wrapperUri.getUri()));
        } else {
            normal.setBitmap(helper.getHolderBitmap(wrapperUri.getLowUri()));
            helper.callData(wrapperUri);
        }
    }

    /**
     * 页面仍是该位置的内容；上次加载失败则重新加载
     */
    public void onReChoiceRefresh(int position, int oldPosition) {
        // Nothing is reloaded unless the helper marked this image's real load as failed.
        if (helper.checkFail(data.getData(position).getWrapperUri().getUri())) {
            initData(position);
        }
    }

    public void removeData(int position) {
        ImgControl control = view.getImgControlBase(position);
        Integer bind = bindPositions.get(control);
        // The binding is removed only if the control still shows this position; a newer binding
        // from reuse is kept, while the helper data is released either way.
        if (bind != null && bind == position) {
            bindPositions.remove(control);
        }
        helper.removeData(data.getData(position).getWrapperUri());
    }

    @Override
    public void onRealDataLoadComplete(WrapperUri wrapperUri) {
        for (ImgControlNormal normal : boundNormal(wrapperUri)) {
            normal.setBitmap(helper.getRealDataBitmap(wrapperUri.getUri()));
        }
    }

    @Override
    public void onHolderDataLoadComplete(WrapperUri wrapperUri) {
        for (ImgControlNormal normal : boundNormal(wrapperUri)) {
            normal.setBitmap(helper.getHolderBitmap(wrapperUri.getLowUri()));
        }
    }

    @Override
    public void onRealDataFail(WrapperUri wrapperUri) {
        for (ImgControlNormal normal : boundNormal(wrapperUri)) {
            normal.showFail();
        }
    }

    private List<ImgControlNormal> boundNormal(WrapperUri wrapperUri) {
        List<ImgControlNormal> list = new ArrayList<>();
        for (Map.Entry<ImgControl, Integer> entry : bindPositions.entrySet()) {
            // Matches WrapperUri by reference and only type-0 controls; e.g. with A bound to 2 and
            // B to 5, a load of position 5's WrapperUri updates only B.
            if (entry.getKey().getImgType() == 0 && data.getData(entry.getValue()).getWrapperUri() == wrapperUri) {
                list.add((ImgControlNormal) entry.getKey());
            }
        }
        return list;
    }
}
