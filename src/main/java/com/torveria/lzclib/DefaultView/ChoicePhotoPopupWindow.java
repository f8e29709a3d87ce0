/*
 * Shows a full-width popup at the bottom of the activity with two choice options and a cancel
 * option. The window is built once in the constructor and reused on each showChoiceWindow call.
 * Showing it calls ScreenData.DownScreenColor first, and each way of closing it (cancel, a stray
 * touch, the back key, or any other dismissal through the dismiss listener) calls
 * ScreenData.UpScreenColor. The two options do not close the window; they only forward to the
 * OnItemClickListener, and the caller can close it with dismiss.
 */
package com.torveria.lzclib.DefaultView;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.R;

public class ChoicePhotoPopupWindow {

    private Activity activity;
    private PopupWindow popupWindow;
    /**
     * The two option clicks call this listener directly, so set it before the window is shown.
     */
    private OnItemClickListener onItemClickListener;

    public ChoicePhotoPopupWindow(Activity activity) {
        this.activity = activity;
        CreatePopWindow();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void CreatePopWindow() {
        View view = LayoutInflater.from(activity).inflate(R.layout.write_popwindow_layout, null);
        // Width fills the screen and height wraps the layout; the final true makes the window
        // focusable so it receives the back key.
        popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style_bottom);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Covers dismissals that do not pass through the handlers below, such as a touch outside
        // the window.
        popupWindow.setOnDismissListener(() -> ScreenData.UpScreenColor(activity));
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Child views that handle clicks, such as the three options, take their touches first, so
        // only touches no child consumes reach here and close the window.
        view.setOnTouchListener((v, event) -> {
            popupWindow.dismiss();
            ScreenData.UpScreenColor(activity);
            return true;
        });
        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                popupWindow.dismiss();
                ScreenData.UpScreenColor(activity);
            }
            // Returning false leaves the back event unconsumed, so normal back-key handling still
            // runs after the window closes.
            return false;
        });
        TextView quxiao = view.findViewById(R.id.quexiao);
        quxiao.setOnClickListener(v -> {
            ScreenData.UpScreenColor(activity);
            popupWindow.dismiss();
        });
        TextView paizhao = view.findViewById(R.id.tuwen);
        // paizhao and tuku are wired to the tuwen and shipin views, and tapping them leaves the
        // window open.
        paizhao.setOnClickListener(v -> onItemClickListener.onChoiceCamera());
        TextView tuku = view.findViewById(R.id.shipin);
        tuku.setOnClickListener(v -> onItemClickListener.onChoiceAlbum());
    }

    /**
     * 显示窗口
     */
    public PopupWindow showChoiceWindow() {
        ScreenData.DownScreenColor(activity);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return popupWindow;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface  OnItemClickListener{
        void onChoiceAlbum();
        void onChoiceCamera();
    }
}
