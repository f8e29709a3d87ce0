package com.torveria.lzclib.View;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torveria.lzclib.R;

import java.util.HashMap;

/**
 * ParentView around one scrolling child T (its only child in XML) with pull-to-refresh: a
 * downward drag while the child is at its top stretches the refresh head; released past the head
 * height it starts a refresh (onCenterReFreshListener) that lasts until completeLoad.
 * Subclasses place the head (addExtraView) and tell when the child is at its top.
 */
public abstract class RefreshScrollParentViewBase<T extends View> extends ParentView {

    public interface onCenterReFreshListener {
        void onCenterReFresh();
    }

    protected T scrollView;
    protected RefreshHead refreshHead;
    protected int refreshHeadHeight;
    protected StickyTagHelper stickyTagHelper = new StickyTagHelper();
    private onCenterReFreshListener onCenterReFreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float downX, downY;
    private int touchSlop;

    public RefreshScrollParentViewBase(Context context) {
        super(context);
        init();
    }

    public RefreshScrollParentViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshScrollParentViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        refreshHeadHeight = (int) (50 * getResources().getDisplayMetrics().density);
        refreshHead = new RefreshHead(getContext(), refreshHeadHeight);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The state views are now on top, so the child from XML is first.
        scrollView = (T) getChildAt(0);
        addExtraView();
    }

    protected abstract void scrollToTop(boolean smooth);

    protected abstract void checkOnScroll(HashMap<View, View> groupViews);

    protected abstract void addExtraView();

    public abstract boolean isReadyForPullStart();

    public abstract boolean isReadyForPullEnd();

    /**
     * Keeps the tag at the top of this view while its group scrolls past the top, but never
     * below the group's end.
     */
    protected void dealTag(View group, View tag) {
        Rect rect = new Rect();
        group.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(group, rect);
        float offY = Math.min(Math.max(0, -rect.top), group.getHeight() - tag.getHeight());
        tag.setTranslationY(offY);
    }

    public void setOnCenterReFreshListener(onCenterReFreshListener onCenterReFreshListener) {
        this.onCenterReFreshListener = onCenterReFreshListener;
    }

    /**
     * Ends a refresh: the head folds away.
     */
    public void completeLoad(boolean success) {
        refreshing = false;
        refreshHead.setOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (super.onInterceptTouchEvent(ev))
            return true;
        return checkPullStart(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling && !checkPullStart(ev))
            return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                refreshHead.setOffset(Math.max(0, (int) (ev.getY() - downY) / 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (refreshHead.offset >= refreshHeadHeight)
                    startRefresh();
                else
                    refreshHead.setOffset(0);
                break;
        }
        return true;
    }

    private boolean checkPullStart(MotionEvent ev) {
        if (refreshing || getStaus() != Staus.Normal)
            return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && dy > Math.abs(ev.getX() - downX) && isReadyForPullStart()) {
                pulling = true;
                downY = ev.getY();
            }
        }
        return pulling;
    }

    private void startRefresh() {
        refreshing = true;
        refreshHead.setOffset(refreshHeadHeight);
        refreshHead.headView.setText(R.string.lib_refreshing);
        scrollToTop(false);
        if (onCenterReFreshListener != null)
            onCenterReFreshListener.onCenterReFresh();
    }

    /**
     * The head view is refreshHeadHeight tall at rest (hidden by the subclass); pulling adds the
     * pulled distance to its height, which shows that much of it.
     */
    public static class RefreshHead {
        private final TextView headView;
        private final int height;
        private int offset;

        RefreshHead(Context context, int height) {
            this.height = height;
            headView = new TextView(context);
            headView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            headView.setPadding(0, 0, 0, height / 3);
            headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            headView.setText(R.string.lib_pull_refresh);
        }

        public View getHeadView() {
            return headView;
        }

        void setOffset(int offset) {
            this.offset = offset;
            headView.setText(offset >= height ? R.string.lib_release_refresh : R.string.lib_pull_refresh);
            headView.getLayoutParams().height = height + offset;
            headView.requestLayout();
        }
    }

    /**
     * Group view -> its tag view that sticks to the top while the group is scrolled through.
     */
    public static class StickyTagHelper {
        public HashMap<View, View> groupViews = new HashMap<>();
    }
}
