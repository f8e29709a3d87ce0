package com.torveria.lzclib.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical box inside a refreshable scroll view's content; RefreshNestScrollParentView puts the
 * pull-to-refresh head at its top and hides it with a negative top padding.
 */
public class RefreshScrollViewHeadWrapper extends LinearLayout {

    public RefreshScrollViewHeadWrapper(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RefreshScrollViewHeadWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public RefreshScrollViewHeadWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }
}
