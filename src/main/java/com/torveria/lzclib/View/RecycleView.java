/*
 * Keeps its own head-view list and click listener so they outlive adapter changes. Each setAdapter
 * wraps the new adapter in a fresh RecycleViewHeadAdapter that is given the headViews list, and it
 * re-applies the stored listener. Heads or a listener supplied before any adapter is set are only
 * stored until a wrapper is made.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with head views and row clicks: setAdapter wraps the given adapter in a
 * RecycleViewHeadAdapter (getAdapter returns that wrapper).
 */
public class RecycleView extends RecyclerView {

    private final List<View> headViews = new ArrayList<>();
    private RecycleViewHeadAdapter headAdapter;
    private RecycleViewHeadAdapter.onItemClickListener itemClickListener;

    public RecycleView(Context context) {
        super(context);
    }

    public RecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // A null adapter leaves no wrapper, so later addHeadView and setItemClickListener calls
        // only store their values.
        headAdapter = adapter == null ? null : new RecycleViewHeadAdapter(adapter, headViews);
        if (headAdapter != null)
            headAdapter.setOnItemClickListener(itemClickListener);
        super.setAdapter(headAdapter);
    }

    /**
     * Adds a head below the earlier ones. params, when not null, become the head's layout params.
     */
    public void addHeadView(View view, ViewGroup.LayoutParams params) {
        if (params != null)
            view.setLayoutParams(params);
        headViews.add(view);
        // Reports the insert at the new head's index in the list, e.g. the third head is reported
        // at position 2; with no adapter set there is nothing to notify.
        if (headAdapter != null)
            headAdapter.notifyItemInserted(headViews.size() - 1);
    }

    public void setItemClickListener(RecycleViewHeadAdapter.onItemClickListener itemClickListener) {
        // Stored as well, so a later setAdapter hands it to the next wrapper.
        this.itemClickListener = itemClickListener;
        if (headAdapter != null)
            headAdapter.setOnItemClickListener(itemClickListener);
    }
}
