/*
 * When fitRatio > 0, replaces the height spec with an EXACTLY spec of width * fitRatio, then
 * leaves the rest to LinearLayout's own measuring, so the children are laid out in that fixed
 * height.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torveria.lzclib.R;

/**
 * LinearLayout whose height fits its width: height = width * fitRatio (attribute). Without
 * fitRatio it measures like a plain LinearLayout.
 */
public class FitLinearLayout extends LinearLayout {

    /**
     * Stays 0 when the attribute is absent or when the one-argument constructor is used, since
     * that one reads no attributes.
     */
    private float fitRatio;

    public FitLinearLayout(Context context) {
        super(context);
    }

    public FitLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FitLinearLayout);
        fitRatio = a.getFloat(R.styleable.FitLinearLayout_fitRatio, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fitRatio > 0) {
            // Example: a width spec of 1080 with fitRatio 0.5 gives exactly 540; any fraction is
            // cut off by the int cast.
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * fitRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
