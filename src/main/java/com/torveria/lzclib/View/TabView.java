package com.torveria.lzclib.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of choosable items, adjustLineCount per row, built from a TabAdapter by initData. A chosen
 * item view is setSelected(true) (style it with a state_selected selector); every change of
 * choice, from a tap or from setChoice, is reported to the adapter's onChoice.
 */
public class TabView extends LinearLayout {

    /**
     * Items of a TabView.
     */
    public static abstract class TabAdapter {
        public abstract int getCount();

        public abstract View getView(int position, ViewGroup parent);

        /**
         * The item at position became chosen (isChoice true) or not chosen.
         */
        public abstract void onChoice(int position, boolean isChoice);
    }

    private TabAdapter adapter;
    private boolean isMultiSelect;
    private boolean canCancelAll = true;
    private boolean adjustMode;
    private int adjustLineCount = 3;
    private final List<View> itemViews = new ArrayList<>();

    public TabView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(TabAdapter adapter) {
        this.adapter = adapter;
    }

    public void setIsMultiSelect(boolean isMultiSelect) {
        this.isMultiSelect = isMultiSelect;
    }

    /**
     * false: a tap cannot take away the last choice.
     */
    public void setCanCancelAll(boolean canCancelAll) {
        this.canCancelAll = canCancelAll;
    }

    /**
     * true: the items of a row share its width equally; false: each item keeps its own width.
     */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setAdjustLineCount(int adjustLineCount) {
        this.adjustLineCount = adjustLineCount;
    }

    /**
     * (Re)builds the items from the adapter, none chosen.
     */
    public void initData() {
        removeAllViews();
        itemViews.clear();
        LinearLayout row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i % adjustLineCount == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            View item = adapter.getView(i, row);
            LayoutParams params = item.getLayoutParams() instanceof LayoutParams
                    ? (LayoutParams) item.getLayoutParams()
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (adjustMode) {
                params.width = 0;
                params.weight = 1;
            }
            row.addView(item, params);
            final int index = i;
            item.setOnClickListener(v -> onTap(index));
            itemViews.add(item);
        }
        // Fill the last row with empty space so its items keep the width of the other rows.
        int rest = adapter.getCount() % adjustLineCount;
        if (adjustMode && rest > 0)
            for (int i = rest; i < adjustLineCount; i++)
                row.addView(new View(getContext()), new LayoutParams(0, 0, 1));
    }

    private void onTap(int index) {
        if (!itemViews.get(index).isSelected()) {
            setChoice(index, true);
        } else if (canCancelAll || choiceCount() > 1) {
            setChoice(index, false);
        }
    }

    private int choiceCount() {
        int count = 0;
        for (View view : itemViews)
            if (view.isSelected())
                count++;
        return count;
    }

    /**
     * Chooses (selected true) or un-chooses the item at index; in single-choice mode choosing one
     * un-chooses the others.
     */
    public void setChoice(int index, boolean selected) {
        if (selected && !isMultiSelect)
            for (int i = 0; i < itemViews.size(); i++)
                if (i != index && itemViews.get(i).isSelected()) {
                    itemViews.get(i).setSelected(false);
                    adapter.onChoice(i, false);
                }
        if (itemViews.get(index).isSelected() != selected) {
            itemViews.get(index).setSelected(selected);
            adapter.onChoice(index, selected);
        }
    }
}
