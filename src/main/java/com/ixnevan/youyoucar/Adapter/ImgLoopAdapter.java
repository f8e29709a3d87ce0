package com.ixnevan.youyoucar.Adapter;

import android.content.Context;

import com.ixnevan.youyoucar.Data.Advert;
import com.ixnevan.youyoucar.R;

import java.util.List;

/**
 * Advert carousel pages: the library pager adapter over Advert, one image per page.
 */
public class ImgLoopAdapter extends com.torveria.lzclib.Adapter.ImgLoopAdapter<Advert> {

    public ImgLoopAdapter(Context context) {
        super(context, R.layout.item_img_loop, R.id.loop_img);
    }

    public void setAdvertList(List<Advert> advertList) {
        setDatas(advertList);
    }

    public List<Advert> getAdvertList() {
        return getDatas();
    }
}
