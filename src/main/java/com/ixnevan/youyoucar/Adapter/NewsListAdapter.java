/*
 * Binds each News of the list to an item_news row. The bean fills the row's text views through
 * BeanViewHolder. The article image is then loaded at a size derived from the image view's own
 * aspect ratio.
 */
package com.ixnevan.youyoucar.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnevan.youyoucar.Data.News;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.UUPauUntil;
import com.torveria.lzclib.Adapter.BeanViewHolder;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Untils.FunUntil;

/**
 * News rows of the card page: image, title and time of a News.
 */
public class NewsListAdapter extends RecycleListAdapter<News> {

    public NewsListAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BeanViewHolder(LayoutInflater.from(context).inflate(R.layout.item_news, parent, false), News.class, R.id.class);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        News news = list.get(position);
        news.BeanBindToViewHolder((BeanViewHolder) holder);
        SimpleDraweeView img = holder.itemView.findViewById(R.id.news_img);
        // Width is a fixed 96 dp, and height is that width divided by the view's aspect ratio. At
        // density 3, 96 dp is 288 px; with ratio 1.5 the request is 288 x 192. The quotient is
        // truncated to int.
        FunUntil.loadImg(ScreenData.DpToPx(96), (int) (ScreenData.DpToPx(96) / img.getAspectRatio()), img, UUPauUntil.formatImgUrl(news.getArticle_img()));
    }
}
