package com.torveria.lzclib.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a List<T>; subclasses create and bind the row views.
 */
public abstract class RecycleListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<T> list = new ArrayList<>();

    public RecycleListAdapter(Context context) {
        this.context = context;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * Takes the list as it is (no copy); call a notify method afterwards.
     */
    public void setList(List<T> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
