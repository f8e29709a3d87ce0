/*
 * Binds each PayProgress to an item_pay_progress row. The bean fills the text views through
 * BeanViewHolder. The progress_state view is then painted with a colour resource that
 * UUPauUntil.getColorByProgressState picks from audit_status.
 */
package com.ixnevan.youyoucar.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnevan.youyoucar.Data.PayProgress;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.UUPauUntil;
import com.torveria.lzclib.Adapter.BeanViewHolder;
import com.torveria.lzclib.Adapter.RecycleListAdapter;

/**
 * Audit progress rows: a mark in the colour of audit_status and the audit_content text.
 */
public class PayProgressAdapter extends RecycleListAdapter<PayProgress> {

    public PayProgressAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BeanViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pay_progress, parent, false), PayProgress.class, R.id.class);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PayProgress payProgress = list.get(position);
        payProgress.BeanBindToViewHolder((BeanViewHolder) holder);
        View state = holder.itemView.findViewById(R.id.progress_state);
        // The value is a colour resource id, not a colour, which is why it goes through
        // ContextCompat.getColor below.
        int color = UUPauUntil.getColorByProgressState(payProgress.getAudit_status());
        // 0: a state with no colour keeps the layout's neutral mark.
        state.setBackgroundColor(ContextCompat.getColor(context, color != 0 ? color : R.color.line_normal));
    }
}
