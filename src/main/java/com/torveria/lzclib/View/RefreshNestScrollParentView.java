/*
 * Wraps a NestedScrollView in pull-to-refresh handling. addExtraView finds the head wrapper inside
 * the scroll content, puts the refresh head at its top and hides it, then hooks scroll changes. On
 * each scroll change, every view pair from stickyTagHelper is passed to dealTag. The two readiness
 * checks report whether the content is at its top or bottom edge.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class RefreshNestScrollParentView extends RefreshScrollParentViewBase<NestedScrollView> {
    protected ViewGroup scrollChildView;
    protected RefreshScrollViewHeadWrapper headWrapper;


    public RefreshNestScrollParentView(Context context) {
        super(context);
    }

    public RefreshNestScrollParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshNestScrollParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void scrollToTop(boolean smooth) {
        // Does nothing while scrollView is null.
        if (scrollView != null)
            if (smooth)
                scrollView.smoothScrollTo(0, 0);
            else
                scrollView.scrollTo(0, 0);
    }

    @Override
    protected void checkOnScroll(HashMap<View, View> groupViews) {
        for (Map.Entry<View, View> entry : groupViews.entrySet()) {
            dealTag(entry.getKey(), entry.getValue());
        }
    }

    @Override
    protected void addExtraView() {
        // The scroll view's first child must be a ViewGroup, or this cast throws
        // ClassCastException.
        scrollChildView = (ViewGroup) scrollView.getChildAt(0);
        // Only direct children are searched, and the first wrapper found is used.
        for (int i = 0; i < scrollChildView.getChildCount(); i++) {
            if (scrollChildView.getChildAt(i) instanceof RefreshScrollViewHeadWrapper) {
                headWrapper = (RefreshScrollViewHeadWrapper) scrollChildView.getChildAt(i);
                break;
            }
        }
        // Setup fails with a RuntimeException when the content has no head wrapper.
        if (headWrapper == null)
            throw new RuntimeException("必须包含一个RefreshScrollViewHeadWrapper");
        headWrapper.addView(refreshHead.getHeadView(), 0);
        // Negative top padding keeps the refresh head hidden until pulled down
        headWrapper.setPadding(headWrapper.getPaddingLeft(), -refreshHeadHeight, headWrapper.getPaddingRight(), headWrapper.getPaddingBottom());

        // The cast picks NestedScrollView's listener type for the lambda.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> checkOnScroll(stickyTagHelper.groupViews));

    }


    @Override
    public boolean isReadyForPullStart() {
        return scrollView.getScrollY() == 0;
    }

    @Override
    public boolean isReadyForPullEnd() {
        View scrollViewChild = scrollView.getChildAt(0);
        // With child height 2000 and this view 800 high, pull-end is ready once scrollY reaches
        // 1200. With no child it is never ready.
        return scrollViewChild != null && scrollView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
    }

}
