/*
 * Positions are split at getHeadCount(). Below it, a position picks a head view; from it on, the
 * position minus the head count goes to the wrapped adapter. The inner observer is registered
 * while the wrapper is attached and shifts the wrapped adapter's change notices by the head count,
 * so the RecyclerView updates the right rows. Click listeners are set at bind time but read
 * holder.getAdapterPosition() only when clicked, so they stay right after later inserts.
 */
package com.torveria.lzclib.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Wraps a RecyclerView adapter and shows head views above its rows. Head i is at adapter
 * position i; row positions reported to onItemClick are positions in the wrapped adapter. In a
 * GridLayoutManager a head spans the whole row.
 */
public class RecycleViewHeadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface onItemClickListener {
        void onItemClick(View view, int position);

        void onHeadClick(View view, int position);

        void onFootClick(View view, int position);
    }

    /**
     * View type of head i is HEAD_TYPE + i; the wrapped adapter must not use these values.
     */
    private static final int HEAD_TYPE = Integer.MIN_VALUE;

    /**
     * Raw type, so any ViewHolder type the wrapped adapter creates passes through unchanged.
     */
    private final RecyclerView.Adapter adapter;
    private final List<View> headViews;
    private onItemClickListener onItemClickListener;

    /**
     * Re-reports the wrapped adapter's changes in this adapter's positions. For example, with 2
     * heads an insert at wrapped position 0 is notified at position 2.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeadCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeadCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeadCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeadCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A range move is sent one item at a time. For example, with 2 heads, moving 1 item
            // from 3 to 5 becomes notifyItemMoved(5, 7).
            for (int i = 0; i < itemCount; i++)
                notifyItemMoved(fromPosition + getHeadCount() + i, toPosition + getHeadCount() + i);
        }
    };

    /**
     * headViews is kept, not copied: heads added to it later show after notifyItemInserted.
     */
    public RecycleViewHeadAdapter(RecyclerView.Adapter adapter, List<View> headViews) {
        this.adapter = adapter;
        this.headViews = headViews;
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getHeadCount() {
        return headViews.size();
    }

    private boolean isHead(int position) {
        return position < getHeadCount();
    }

    @Override
    public int getItemCount() {
        return getHeadCount() + adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 2 heads position 1 gets HEAD_TYPE + 1, and position 5 asks the wrapped
        // adapter for the type of its position 3.
        return isHead(position) ? HEAD_TYPE + position : adapter.getItemViewType(position - getHeadCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Because HEAD_TYPE is Integer.MIN_VALUE, head types occupy the lowest ints, and viewType
        // - HEAD_TYPE is the head index. The holder wraps the stored View itself, so each head
        // view exists once.
        if (viewType >= HEAD_TYPE && viewType < HEAD_TYPE + getHeadCount())
            return new RecyclerView.ViewHolder(headViews.get(viewType - HEAD_TYPE)) {
            };
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isHead(position)) {
            if (onItemClickListener != null)
                holder.itemView.setOnClickListener(v -> onItemClickListener.onHeadClick(v, holder.getAdapterPosition()));
            return;
        }
        // The wrapped adapter binds with its own position, unaware of the heads.
        adapter.onBindViewHolder(holder, position - getHeadCount());
        if (onItemClickListener != null)
            holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(v, holder.getAdapterPosition() - getHeadCount()));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The observer listens only between attach and detach, so changes made while detached are
        // not forwarded.
        adapter.registerAdapterDataObserver(observer);
        adapter.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            // The previous lookup is kept. Rows ask it with their wrapped position, while heads
            // take the full span count.
            GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHead(position) ? manager.getSpanCount() : lookup.getSpanSize(position - getHeadCount());
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Unregistering stops the wrapped adapter from holding the observer, and through it this
        // wrapper, after detach.
        adapter.unregisterAdapterDataObserver(observer);
        adapter.onDetachedFromRecyclerView(recyclerView);
    }
}
