/*
 * Displays a progress value as a whole-number percentage of max_progress, either set at once or
 * animated from the current value by a ValueAnimator. Every setter ends in showProgress, which
 * rewrites the text. A direct set or a new animation first cancels any running animation, so only
 * one source writes current_progress at a time.
 */
package com.torveria.lzclib.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the loading progress as a percentage of max_progress, e.g. "45%"; blank while the
 * progress is 0. isShowSin decides whether the "%" sign is appended.
 */
public class ProgressTextView extends TextView {

    private int max_progress = 100;
    private int current_progress = 0;
    private boolean isShowSin = true;
    private ValueAnimator animator;

    public ProgressTextView(Context context) {
        super(context);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void reset() {
        setCurrentProgress(0);
    }

    public void setIsShowSin(boolean isShowSin) {
        this.isShowSin = isShowSin;
        showProgress();
    }

    public void setCurrentProgressByAnim(int progress) {
        setCurrentProgressByAnim(progress, 300);
    }

    public void setCurrentProgressByAnim(int progress, int time) {
        // A cancelled animator stops sending updates, so the old animation cannot overwrite the
        // new value.
        cancelAnim();
        // Starts from the value shown now, so an interrupted animation carries on from where it
        // stopped; e.g. at 40, a call with 80 steps the text from 40% to 80% over 300 ms.
        animator = ValueAnimator.ofInt(current_progress, progress);
        animator.setDuration(time);
        animator.addUpdateListener(a -> {
            current_progress = (int) a.getAnimatedValue();
            showProgress();
        });
        animator.start();
    }

    public void setCurrentProgress(int progress) {
        cancelAnim();
        current_progress = progress;
        showProgress();
    }

    public void setMax_progress(int max_progress) {
        this.max_progress = max_progress;
        showProgress();
    }

    public int getCurrent_progress() {
        return current_progress;
    }

    private void cancelAnim() {
        if (animator != null)
            animator.cancel();
    }

    private void showProgress() {
        // Zero and negative values both give blank text rather than "0%".
        if (current_progress <= 0) {
            setText("");
            return;
        }
        // Integer math, multiplying before dividing so the fraction is not lost early; e.g. 45 of
        // a max of 200 gives 4500 / 200 = 22, shown as "22%".
        setText(current_progress * 100 / max_progress + (isShowSin ? "%" : ""));
    }
}
