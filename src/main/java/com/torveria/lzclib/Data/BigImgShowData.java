/*
 * Builds an ordered image list for a big-image viewer. add appends a WrapperUri with its image
 * type and returns this for chaining, and the viewer reads the items back by index or by count.
 */
package com.torveria.lzclib.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览的数据
 */
public class BigImgShowData {
    private List<Item> data = new ArrayList<>();

    /**
     * @param imgType 0 普通图片，1 gif
     */
    public BigImgShowData add(WrapperUri wrapperUri, int imgType) {
        data.add(new Item(wrapperUri, imgType));
        return this;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Scans every item, so an unused type gives 0. For example, two gifs and one plain image give
     * getCount(1) == 2.
     */
    public int getCount(int imgType) {
        int count = 0;
        for (Item item : data) {
            if (item.imgType == imgType) {
                count++;
            }
        }
        return count;
    }

    public Item getData(int index) {
        // The index must be in 0..getCount()-1, otherwise the list throws
        // IndexOutOfBoundsException.
        return data.get(index);
    }

    public static class Item {
        private WrapperUri wrapperUri;
        private int imgType;

        Item(WrapperUri wrapperUri, int imgType) {
            this.wrapperUri = wrapperUri;
            this.imgType = imgType;
        }

        public WrapperUri getWrapperUri() {
            return wrapperUri;
        }

        public int getImgType() {
            return imgType;
        }
    }
}
