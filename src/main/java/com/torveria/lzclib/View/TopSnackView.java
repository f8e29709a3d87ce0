/*
 * Slides a message bar down over the activity's content view and slides it back out after a while.
 * show adds the inflated view, moves it up by its measured height and animates it to 0.
 * hideRunnable runs after SHOW_TIME and compares the clock with hideTime, which addTime can push
 * later, before dismiss animates the bar out and removes it. Instances come from make.
 */
package com.torveria.lzclib.View;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torveria.lzclib.R;

/**
 * 从界面顶部滑出的提示条，显示一段时间后收起并移除
 */
public class TopSnackView {
    private static final int SHOW_TIME = 2000;
    private static final int ANIM_TIME = 200;

    private ViewGroup parent;
    private View view;
    private TextView msgText;
    private boolean isShow = false;
    private long hideTime;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Uses uptimeMillis, the clock postDelayed uses; e.g. shown at 10000 gives hideTime
            // 12000, addTime(1500) makes it 13500, and the run at 12000 finds 1500 left and
            // reposts.
            long left = hideTime - SystemClock.uptimeMillis();
            if (left > 0) {
                // addTime 延长了显示时间
                view.postDelayed(this, left);
            } else {
                dismiss();
            }
        }
    };

    private TopSnackView(Activity activity, String msg) {
        parent = activity.findViewById(android.R.id.content);
        view = LayoutInflater.from(activity).inflate(R.layout.top_snack_layout, parent, false);
        msgText = view.findViewById(R.id.top_snack_msg);
        setMessage(msg);
    }

    public static TopSnackView make(Activity activity, String msg) {
        return new TopSnackView(activity, msg);
    }

    public void show() {
        isShow = true;
        hideTime = SystemClock.uptimeMillis() + SHOW_TIME;
        parent.addView(view);
        // Right after addView the bar has not been laid out, so it is measured by hand at the
        // parent's width to get the height for its starting offset.
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.setTranslationY(-view.getMeasuredHeight());
        view.animate().translationY(0).setDuration(ANIM_TIME);
        view.postDelayed(hideRunnable, SHOW_TIME);
    }

    private void dismiss() {
        isShow = false;
        // The view is removed from the parent only when the slide-up ends.
        view.animate().translationY(-view.getHeight()).setDuration(ANIM_TIME)
                .withEndAction(() -> parent.removeView(view));
    }

    public boolean isShow() {
        return isShow;
    }

    public void setMessage(String msg) {
        msgText.setText(msg);
    }

    /**
     * 延长显示时间
     */
    public void addTime(int time) {
        // Only has an effect while the hide check is still pending, since it just moves hideTime
        // forward.
        hideTime += time;
    }
}
