/*
 * Static screen metrics. The fields are first read from the system resources when the class loads,
 * and init_srceen_data overwrites them with the given activity's display. DpToPx depends on the
 * current density, and the dim and restore methods change the window alpha.
 */
package com.torveria.lzclib.Data;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕数据
 */
public class ScreenData {
    public static int widthPX = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int heightPX = Resources.getSystem().getDisplayMetrics().heightPixels;
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    public static void init_srceen_data(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        widthPX = metrics.widthPixels;
        heightPX = metrics.heightPixels;
        density = metrics.density;
    }

    public static int DpToPx(int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5, which becomes 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 弹窗时调暗背景
     */
    public static void DownScreenColor(Activity activity) {
        setAlpha(activity, 0.5f);
    }

    /**
     * 恢复背景
     */
    public static void UpScreenColor(Activity activity) {
        setAlpha(activity, 1f);
    }

    private static void setAlpha(Activity activity, float alpha) {
        // The alpha applies to the whole window, and setAttributes is needed for the window to
        // take the changed params.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
