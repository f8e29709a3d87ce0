/*
 * Spins its image around its centre, one turn per second, from the moment it is attached to a
 * window; the animation is cleared on detach. setRes only sets the image resource.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Loading image that keeps turning while it is attached to a window.
 */
public class LoadImg extends ImageView {

    public LoadImg(Context context) {
        super(context);
    }

    public LoadImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRes(int res) {
        setImageResource(res);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pivot 0.5/0.5 relative to itself is the centre; the linear interpolator keeps the speed
        // even across repeats, and INFINITE repeats it until it is cleared.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animation; each new attach builds a fresh one.
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
