/*
 * Shows the steps of the credit application as rows, using its own Holder rather than a bean
 * holder. onCreateViewHolder inflates item_open_card and caches its three views once.
 * onBindViewHolder fills them from an OpenCardListData, turning its state into display text
 * through UUPauUntil.StateToStr.
 */
package com.ixnevan.youyoucar.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.UUPauUntil;
import com.ixnevan.youyoucar.ViewData.OpenCardListData;
import com.torveria.lzclib.Adapter.RecycleListAdapter;

/**
 * Step rows of the credit application: icon, name and the state as text (未上传, 已上传, ...).
 */
public class OpenCardListAdapter extends RecycleListAdapter<OpenCardListData> {

    public OpenCardListAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_open_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OpenCardListData data = list.get(position);
        // The cast holds because onCreateViewHolder creates a Holder for every view type.
        Holder h = (Holder) holder;
        h.icon.setImageResource(data.getRes());
        h.name.setText(data.getName());
        h.state.setText(UUPauUntil.StateToStr(data.getStateStr()));
    }

    /**
     * Looks up the icon, name and state views once per inflated row, so rebinding while scrolling
     * needs no further findViewById calls.
     */
    private static class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView state;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.open_card_icon);
            name = itemView.findViewById(R.id.open_card_name);
            state = itemView.findViewById(R.id.open_card_state);
        }
    }
}
