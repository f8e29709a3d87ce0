/*
 * Every setContentView variant goes through createTitleLayout. It inflates the library's title
 * layout, keeps its bar, back, title and right-button views in fields, installs it as the real
 * content view and returns the inner frame that receives the screen's own layout. The title fields
 * stay null until setContentView has run, so bindTitle must come after it. One PermissionHelper at
 * a time receives the forwarded permission results.
 */
package com.torveria.lzclib.Activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.torveria.lzclib.Data.LzcGlobalConfig;
import com.torveria.lzclib.Helper.PermissionHelper;
import com.torveria.lzclib.R;
import com.torveria.lzclib.Untils.DialogUtil;

/**
 * Base of the screens. setContentView puts the layout under a title bar of the library's own,
 * which stays hidden until bindTitle is called; setTitleState sets the status bar mode and works
 * before setContentView.
 */
public class TitleBaseActivity extends AppCompatActivity {
    public enum BarState {
        //全屏，无状态栏
        Full,
        //透明状态栏，内容延伸到状态栏下
        Transparency
    }

    /**
     * Set to this activity in onCreate, for subclasses that need a Context.
     */
    protected Context context;
    //标题
    protected TextView title;
    //右侧文字按钮
    protected TextView title_text;
    //返回
    protected View left;
    //关闭页面时取消正在显示的Toast
    protected boolean cancelToastAuto = true;
    private View titleBar;
    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Passing attachToRoot as true adds the screen's layout straight into the content frame,
        // using that frame's layout params.
        getLayoutInflater().inflate(layoutResID, createTitleLayout(), true);
    }

    @Override
    public void setContentView(View view) {
        createTitleLayout().addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        createTitleLayout().addView(view, params);
    }

    /**
     * Sets the title bar plus an empty content frame as the activity's view and returns the frame.
     */
    private ViewGroup createTitleLayout() {
        View root = getLayoutInflater().inflate(R.layout.lib_title_base, null);
        titleBar = root.findViewById(R.id.lib_title_bar);
        left = root.findViewById(R.id.lib_title_left);
        title = root.findViewById(R.id.lib_title_center);
        title_text = root.findViewById(R.id.lib_title_right);
        // Each call inflates a fresh title layout and replaces the whole content, so calling
        // setContentView again also drops any title bound before.
        super.setContentView(root);
        return root.findViewById(R.id.lib_title_content);
    }

    /**
     * 普通状态：状态栏与标题栏同色
     */
    public void setTitleState() {
        setTitleFull(false);
        // setStatusBarColor exists only from Lollipop (API 21); older systems keep their own
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.lib_title_bar_background));
        }
        setLightStatusBar();
    }

    public void setTitleState(BarState state) {
        switch (state) {
            case Full:
                setTitleFull(true);
                break;
            case Transparency:
                setTitleFull(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // These flags let the content draw under the transparent status bar. They
                    // replace all earlier system UI flags, which is why setLightStatusBar runs
                    // afterwards.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                } else {
                    // Before Lollipop, a translucent status bar is the nearest to a transparent
                    // one.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                setLightStatusBar();
                break;
        }
    }

    /**
     * 浅色模式(LzcGlobalConfig)下状态栏用深色图标
     */
    private void setLightStatusBar() {
        // Dark status bar icons exist only from Marshmallow (API 23); the flag is ORed in so the
        // layout flags already set are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && LzcGlobalConfig.isLight()) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void setTitleFull(boolean full) {
        if (full) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * @param rightRes 右侧图标，-1为不显示
     */
    public void bindTitle(boolean showBack, String titleStr, int rightRes) {
        showTitleBar(showBack, titleStr);
        // A value of -1 hides the right view. Otherwise its text is cleared so that only the icon
        // on its right edge shows.
        if (rightRes == -1) {
            title_text.setVisibility(View.GONE);
        } else {
            title_text.setText("");
            title_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightRes, 0);
            title_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param rightText 右侧文字按钮，点击事件由页面设置在title_text上
     */
    public void bindTitle(boolean showBack, String titleStr, String rightText) {
        showTitleBar(showBack, titleStr);
        // Removes any icon left by an earlier icon-style bindTitle.
        title_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        title_text.setText(rightText);
        title_text.setVisibility(View.VISIBLE);
    }

    private void showTitleBar(boolean showBack, String titleStr) {
        titleBar.setVisibility(View.VISIBLE);
        title.setText(titleStr);
        // INVISIBLE, not GONE, keeps the title centred.
        left.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
        // Back always finishes the screen; when hidden it is INVISIBLE and receives no clicks.
        left.setOnClickListener(v -> finish());
    }

    /**
     * Asks for the permissions not yet granted; callBack hears succeed() when all are granted,
     * otherwise fail() with the ones still missing.
     */
    public void requestPermission(int requestCode, String[] permissions, PermissionHelper.CallBack callBack) {
        // A new helper replaces the previous one, so only the latest request's callback is
        // answered.
        permissionHelper = new PermissionHelper(this, requestCode, permissions, callBack);
        permissionHelper.request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            // Results are forwarded for any request code, and only the code itself is passed to
            // the helper.
            permissionHelper.onRequestPermissionsResult(requestCode);
        }
    }

    @Override
    protected void onDestroy() {
        if (cancelToastAuto) {
            DialogUtil.cancelToast();
        }
        super.onDestroy();
    }
}
