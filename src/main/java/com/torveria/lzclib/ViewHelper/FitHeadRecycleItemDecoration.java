package com.torveria.lzclib.ViewHelper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;

/**
 * Spacing for a grid of spanCount columns: outer margins around the grid (setOutData) and gaps
 * between the cells (setInnerData), with equal cell widths. Heads of a RecycleViewHeadAdapter
 * get no spacing and are not counted as cells.
 */
public class FitHeadRecycleItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private int outLeft, outTop, outRight, outBottom;
    private int innerHorizontal, innerVertical;

    public FitHeadRecycleItemDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setOutData(int left, int top, int right, int bottom) {
        outLeft = left;
        outTop = top;
        outRight = right;
        outBottom = bottom;
    }

    public void setInnerData(int horizontal, int vertical) {
        innerHorizontal = horizontal;
        innerVertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int heads = parent.getAdapter() instanceof RecycleViewHeadAdapter ? ((RecycleViewHeadAdapter) parent.getAdapter()).getHeadCount() : 0;
        if (position < heads) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int index = position - heads;
        int count = state.getItemCount() - heads;
        int column = index % spanCount;
        // Every cell gets the same left + right, so all cells are equally wide.
        int each = (outLeft + outRight + (spanCount - 1) * innerHorizontal) / spanCount;
        int left = outLeft + column * (innerHorizontal - each);
        outRect.left = left;
        outRect.right = each - left;
        outRect.top = index < spanCount ? outTop : innerVertical;
        outRect.bottom = index / spanCount == (count - 1) / spanCount ? outBottom : 0;
    }
}
