/*
 * Binds each Items of the list to an item_mall cell. The bean first fills the cell's views through
 * BeanViewHolder. The product image is then loaded on its own as a square of half the screen
 * width.
 */
package com.ixnevan.youyoucar.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnevan.youyoucar.Data.Items;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.UUPauUntil;
import com.torveria.lzclib.Adapter.BeanViewHolder;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Untils.FunUntil;

/**
 * Mall grid cells (two per row): image, title and prices of an Items.
 */
public class MallAdapter extends RecycleListAdapter<Items> {

    public MallAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder gets the bean class and R.id together with the inflated view;
        // onBindViewHolder casts back to this BeanViewHolder for BeanBindToViewHolder.
        return new BeanViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mall, parent, false), Items.class, R.id.class);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Items items = list.get(position);
        items.BeanBindToViewHolder((BeanViewHolder) holder);
        SimpleDraweeView img = holder.itemView.findViewById(R.id.mall_img);
        // Requested at widthPX/2 by widthPX/2, one cell of a two-column row; on a 1080 px wide
        // screen that is 540 x 540. The raw home_img goes through formatImgUrl before loading.
        FunUntil.loadImg(ScreenData.widthPX / 2, ScreenData.widthPX / 2, img, UUPauUntil.formatImgUrl(items.getHome_img()));
    }
}
