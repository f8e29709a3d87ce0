/*
 * Draws a bar in lib_loading from the left edge out to progress percent of the width; setProgress
 * stores the value and invalidates the view so it redraws.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.torveria.lzclib.R;

/**
 * Thin bar filled from the left to progress percent (0..100).
 */
public class CustomProgressBar extends View {

    /**
     * Used as given; nothing here limits it to 0..100.
     */
    private int progress;
    private final Paint paint = new Paint();

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(ContextCompat.getColor(context, R.color.lib_loading));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a width of 300 and progress 40 put the right edge at 120; dividing by 100f
        // keeps the fraction.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
