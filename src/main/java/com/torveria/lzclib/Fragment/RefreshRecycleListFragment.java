package com.torveria.lzclib.Fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.R;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.lzclib.View.RefreshScrollParentViewBase;

import java.util.List;

/**
 * A list page: rows of T in recyclerView inside a pull-to-refresh parent (id parent_view).
 * The subclass inflates its layout, assigns recyclerView, calls initView and loads with GetData,
 * whose request ends in onSuccessDo(list) or onFailDeal(). Pull-to-refresh and the retry tap call
 * GetData again.
 */
public abstract class RefreshRecycleListFragment<T> extends Fragment {

    protected RecycleView recyclerView;
    protected RefreshScrollParentViewBase<?> parentView;

    public abstract void GetData();

    public abstract RecycleListAdapter<T> getAdapter();

    protected void initView(View view) {
        parentView = view.findViewById(R.id.parent_view);
        recyclerView.setAdapter(getAdapter());
        parentView.setOnCenterReFreshListener(this::GetData);
        parentView.setReFreshDataListener(() -> {
            parentView.setstaus(ParentView.Staus.Loading);
            GetData();
        });
    }

    /**
     * result is the List<T> of the request; an empty one shows the empty view.
     */
    @SuppressWarnings("unchecked")
    public void onSuccessDo(Object result) {
        List<T> list = (List<T>) result;
        getAdapter().setList(list);
        getAdapter().notifyDataSetChanged();
        parentView.setstaus(list.isEmpty() ? ParentView.Staus.Null : ParentView.Staus.Normal);
        parentView.completeLoad(true);
    }

    /**
     * A failed load shows the error view only if nothing was shown yet; a failed pull-to-refresh
     * keeps the rows.
     */
    public void onFailDeal() {
        parentView.completeLoad(false);
        if (parentView.getStaus() == ParentView.Staus.Loading)
            parentView.setstaus(ParentView.Staus.Error);
    }
}
