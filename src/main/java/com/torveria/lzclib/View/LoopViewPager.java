/*
 * Wraps a LoopPager in a FrameLayout and moves it forward on a timer posted through this view. The
 * runnable reads adapter.getCount(), so initData must set the adapter before the loop runs.
 * startLoop removes any pending runnable before posting, so repeated starts do not stack. The
 * timer stops on detach and on touch down, and restarts on attach, on touch up or cancel, and on
 * data changes. The inner LoopPager settles drags against the scrolling views around it.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner: a LoopPager that moves to the next page every LOOP_TIME ms (after the last page it
 * starts again at the first) and pauses while it is touched.
 */
public class LoopViewPager extends FrameLayout {

    private static final int LOOP_TIME = 3000;
    private final LoopPager viewPager;
    private PagerAdapter adapter;

    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // Example with 3 pages: 0 to 1 to 2, then back to 0 without smooth scrolling, so it
            // does not scroll back across every page. It reposts even with one page, so it carries
            // on if more pages appear.
            int count = adapter.getCount();
            if (count > 1) {
                int next = (viewPager.getCurrentItem() + 1) % count;
                viewPager.setCurrentItem(next, next != 0);
            }
            postDelayed(this, LOOP_TIME);
        }
    };

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new LoopPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initData(PagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        startLoop();
    }

    /**
     * The adapter's list was replaced: rebuild all pages from the first one.
     */
    public void invalidateData() {
        // Setting the adapter again makes ViewPager drop its pages and go back to item 0;
        // restarting gives that page a full interval.
        viewPager.setAdapter(adapter);
        startLoop();
    }

    public LoopPager getViewPager() {
        return viewPager;
    }

    private void startLoop() {
        removeCallbacks(loopRunnable);
        postDelayed(loopRunnable, LOOP_TIME);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guarded because the runnable dereferences adapter.
        if (adapter != null)
            startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(loopRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // This sees every touch in the layout, the pager included; the timer is off for the whole
        // gesture, and the next move comes a full interval after release.
        if (action == MotionEvent.ACTION_DOWN)
            removeCallbacks(loopRunnable);
        else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && adapter != null)
            startLoop();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The inner ViewPager. While a drag is not clearly vertical it keeps the refresh parent and
     * the conflict views (the scrolling containers around it) from taking the touch.
     */
    public static class LoopPager extends ViewPager {
        /**
         * Views told not to intercept while a drag is horizontal or not yet decided.
         */
        private RefreshScrollParentViewBase<?> refreshScrollParentViewBase;
        private final List<ViewGroup> conflictViews = new ArrayList<>();
        private final int touchSlop;
        /**
         * The down point, used to judge the direction of the drag.
         */
        private float downX, downY;

        public LoopPager(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        public void setRefreshScrollParentViewBase(RefreshScrollParentViewBase<?> refreshScrollParentViewBase) {
            this.refreshScrollParentViewBase = refreshScrollParentViewBase;
        }

        public void addConflictView(ViewGroup view) {
            conflictViews.add(view);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // Blocks the outer views at once, before they can claim the gesture while its
                    // direction is still unknown.
                    disallowOthers(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
                    // Example with a slop of 16: dx 5 and dy 30 count as vertical and release the
                    // outer views; only ACTION_DOWN blocks them again, so the release holds for
                    // the rest of the gesture.
                    if (dy > touchSlop && dy > dx)
                        disallowOthers(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    disallowOthers(false);
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }

        /**
         * requestDisallowInterceptTouchEvent on a ViewGroup also passes the flag up to that view's
         * own parents.
         */
        private void disallowOthers(boolean disallow) {
            if (refreshScrollParentViewBase != null)
                refreshScrollParentViewBase.requestDisallowInterceptTouchEvent(disallow);
            for (ViewGroup view : conflictViews)
                view.requestDisallowInterceptTouchEvent(disallow);
        }
    }
}
