/*
 * Supplies and switches the loading, network-failure and empty-content views that a parent
 * container shows in place of its content. Callers use it in order: initView sets the context,
 * fills default texts and colours, inflates the three layouts and finds their child views;
 * bindData then copies the texts and images into those views; changeState then shows and hides
 * them. One Handler on the constructing thread drives three timed tasks: loading-text rotation
 * every 2000 ms, hiding after a fade (500 ms), and a 1000 ms refresh debounce. Text setters update
 * a view at once when it exists; otherwise the value is stored for initRes and bindData.
 */
package com.torveria.lzclib.DefaultView;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torveria.lzclib.R;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.LoadImg;
import com.torveria.lzclib.View.ParentView.ReFreshDataListener;
import com.torveria.lzclib.View.ParentView.Staus;
import com.torveria.lzclib.View.ProgressTextView;
import com.torveria.lzclib.ViewInterface.ParentState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class DefaultParentState implements ParentState {

    /**
     * Last state passed to changeState; the parent click handler reads it to decide whether a tap
     * triggers a refresh.
     */
    protected Staus staus;
    protected Context context;
    protected View loadView;
    protected View netFailLayout;
    protected View nullContentView;
    protected String null_text;
    protected TextView null_textView;
    /**
     * null or empty means initRes replaces it with the resource default. The same holds for
     * null_text and both refresh texts.
     */
    protected String error_text = null;
    protected TextView error_textView;
    protected List<String> loadding_list = new ArrayList<>();
    protected TextView loadding_textView;
    /**
     * -11 marks the colour as unset, and initRes then replaces it with white. Any other value is
     * applied as given to all three state views.
     */
    protected int state_background = -11;
    protected Animation animation;
    protected ReFreshDataListener reFreshDataListener;
    protected ProgressTextView loadding_progress;
    protected TextView netFailRefreshTextView;
    protected TextView nullRefreshTextView;
    protected String netFailRefreshText = null;
    protected String nullRefreshText = null;
    protected View net_fail_real;
    protected View null_content_real;
    protected View loading_real;
    /**
     * 0 for any of these three means the image from the layout is kept, because bindData skips the
     * call.
     */
    protected int loadingRes = 0;
    protected int errorRes = 0;
    protected int nullRes = 0;
    protected ToNormal toNormal;
    protected LoadImg loadImg;
    protected ImageView null_content_img;
    protected ImageView error_content_img;
    /**
     * Debounce flag. It is cleared when a refresh starts and set again 1000 ms later.
     */
    protected boolean canRefrsh = true;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, so all
     * posted runnables run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Fills only what the caller left empty, so values set before initView survive. The loading
     * texts are appended: if setLoadding_list supplied ["a"], the list becomes "a" followed by
     * every resource entry.
     */
    protected void initRes() {
        if (StringManagerUtil.CheckNull(null_text)) {
            null_text = context.getResources().getString(R.string.no_data);
        }
        if (StringManagerUtil.CheckNull(netFailRefreshText)) {
            netFailRefreshText = context.getResources().getString(R.string.net_fail_refresh_text);
        }
        if (StringManagerUtil.CheckNull(nullRefreshText)) {
            nullRefreshText = context.getResources().getString(R.string.null_fail_refresh_text);
        }
        if (StringManagerUtil.CheckNull(error_text)) {
            error_text = context.getResources().getString(R.string.net_fail_text);
        }
        loadding_list.addAll(Arrays.asList(context.getResources().getStringArray(R.array.loadding_texts)));
        if (state_background == -11) {
            state_background = ContextCompat.getColor(context, R.color.white);
        }
    }

    /**
     * 在View绑定前初始化资源
     * 可以重写这个方法重置资源
     *
     * @param parent
     * @param context
     */

    @Override
    public void initView(Context context, ViewGroup parent) {
        // Set before initRes, which reads resources through it.
        this.context = context;
        initRes();
        // attachToRoot is false, so the views get the parent's layout params but are not added to
        // it; getStateView hands them out for placement.
        loadView = LayoutInflater.from(context).inflate(R.layout.load_layout, parent, false);
        netFailLayout = LayoutInflater.from(context).inflate(R.layout.netfail_layout, parent, false);
        nullContentView = LayoutInflater.from(context).inflate(R.layout._null_content_layout, parent, false);

        loadView.setBackgroundColor(state_background);
        netFailLayout.setBackgroundColor(state_background);
        nullContentView.setBackgroundColor(state_background);

        loading_real = loadView.findViewById(R.id.loading_real);
        loadImg = loadView.findViewById(R.id.loadingImg);
        loadding_textView = loadView.findViewById(R.id.loadding_text);
        loadding_progress = loadView.findViewById(R.id.progress_text);

        net_fail_real = netFailLayout.findViewById(R.id.net_fail_real);
        error_textView = netFailLayout.findViewById(R.id.net_faile);
        error_content_img = netFailLayout.findViewById(R.id.error_content_img);
        netFailRefreshTextView = netFailLayout.findViewById(R.id.net_faile_refresh_text);

        null_content_real = nullContentView.findViewById(R.id.null_content_real);
        null_textView = nullContentView.findViewById(R.id.null_content);
        null_content_img = nullContentView.findViewById(R.id.null_content_img);
        nullRefreshTextView = nullContentView.findViewById(R.id.null_refresh_text);

        // Taps do nothing unless the state is Null or Error. Example: a tap at 0 ms resets the
        // progress and calls refreshData, a tap at 400 ms is ignored, and a tap at 1100 ms
        // refreshes again.
        parent.setOnClickListener(v -> {
            if (!(staus == Staus.Null || staus == Staus.Error))
                return;
            if (reFreshDataListener != null && canRefrsh) {
                loadding_progress.reset();
                reFreshDataListener.refreshData();
                canRefrsh = false;
                handler.postDelayed(() -> canRefrsh = true,1000);
            }
        });
    }

    /**
     * 是否有进度显示
     *
     * @param is_show_progress
     */
    @Override
    public void showProgress(boolean is_show_progress) {
        // false sets the progress text GONE. true never sets it VISIBLE again, so after a false
        // call it stays hidden.
        if (!is_show_progress)
            loadding_progress.setVisibility(View.GONE);
        else
            loadding_progress.setIsShowSin(false);
    }

    /**
     * 设置中心部件的偏移位置
     * @param centerViewOffY
     */
    @Override
    public void setCenterViewOffY(int centerViewOffY) {
        // The null checks let this run before initView, but then nothing is stored and the offset
        // is lost.
        if (net_fail_real != null)
            net_fail_real.setTranslationY(centerViewOffY);
        if (null_content_real != null)
            null_content_real.setTranslationY(centerViewOffY);
        if (loading_real != null)
            loading_real.setTranslationY(centerViewOffY);
    }

    /**
     * view绑定完成后 开始绑定数据
     * 可以重写这个方法重置数据
     */
    @Override
    public void bindData() {
        // Needs initView first, since every view field is set there. loadding_list must hold at
        // least one entry, or get(0) throws.
        if (loadingRes != 0) {
            loadImg.setRes(loadingRes);
        }
        error_textView.setText(error_text);
        if (errorRes != 0) {
            error_content_img.setImageResource(errorRes);
        }
        if (nullRes != 0) {
            null_content_img.setImageResource(nullRes);
        }
        nullRefreshTextView.setText(nullRefreshText);
        null_textView.setText(null_text);
        netFailRefreshTextView.setText(netFailRefreshText);
        loadding_textView.setText(loadding_list.get(0));
    }

    /**
     * 设置刷新接口的回调
     * 可以重新实现这个方法
     *
     * @param refreshListener
     */
    @Override
    public void setRefreshListener(ReFreshDataListener refreshListener) {
        this.reFreshDataListener = refreshListener;
    }

    /**
     * parent脱离主ParentView的引用时调用
     * 可以在此重写一些回收资源的操作
     */

    @Override
    public void onDetached() {
        // Removes only the loading-text rotation.
        handler.removeCallbacks(loaddingTextRunnable);
    }


    /**
     * parent中的状态被改变时调用
     * 可以重写这方法 重新管理状态
     *
     * @param staus
     * @param anim
     */
    @Override
    public void changeState(Staus staus, boolean anim) {
        this.staus = staus;
        if (staus == Staus.Normal) {
            // Without animation all three views go GONE at once; with it, hideAllView fades them
            // and ToNormal hides them 500 ms later.
            if (!anim)
                hideallViewCurrent();
            else
                hideAllView();
            handler.removeCallbacks(loaddingTextRunnable);
        } else if (staus == Staus.Error) {
            // This drops a pending ToNormal, here and for Loading and Null. Otherwise a fade still
            // running from an earlier Normal would hide the view right after it is shown.
            cancelAllAnim();
            hideLoadlayout();
            hildNullView();
            showNetFaillayout();
            handler.removeCallbacks(loaddingTextRunnable);
        } else if (staus == Staus.Loading) {
            // Removing any pending rotation before posting keeps repeated Loading calls from
            // stacking several self-reposting runnables.
            DissMissRun();
            cancelAllAnim();
            hideNetFaillayout();
            hildNullView();
            showLoadlayout();
            // The first text change comes 2000 ms after Loading is shown; the runnable then
            // reposts itself at the same interval.
            handler.postDelayed(loaddingTextRunnable, 2000);
        } else if (staus == Staus.Null) {
            cancelAllAnim();
            hideNetFaillayout();
            hideLoadlayout();
            ShowNullView();
        }

    }

    /**
     * 获取状态view
     *
     * @param staus
     * @return View 状态view
     */
    @Override
    public View getStateView(Staus staus) {
        View view = null;
        // Normal has no view of its own and yields null.
        switch (staus) {
            case Error:
                view = netFailLayout;
                break;
            case Normal:
                break;
            case Loading:
                view = loadView;
                break;
            case Null:
                view = nullContentView;
                break;
        }
        return view;
    }

    protected void hideLoadlayout() {
        loadView.setVisibility(View.GONE);
    }

    protected void hildNullView() {
        nullContentView.setVisibility(View.GONE);
    }

    protected void hideNetFaillayout() {
        // INVISIBLE, unlike the GONE used elsewhere, keeps the failure view's space in the layout.
        netFailLayout.setVisibility(View.INVISIBLE);
    }

    protected void showLoadlayout() {
        loadView.setVisibility(View.VISIBLE);
    }

    protected void showNetFaillayout() {
        netFailLayout.setVisibility(View.VISIBLE);
    }

    protected void hideallViewCurrent() {
        loadView.setVisibility(View.GONE);
        netFailLayout.setVisibility(View.GONE);
        nullContentView.setVisibility(View.GONE);
    }

    /**
     * One Animation instance is shared and attached only to views that are currently VISIBLE. The
     * ToNormal is kept in a field so cancelAllAnim can remove it if another state arrives within
     * the 500 ms delay.
     */
    protected void hideAllView() {
        loadView.clearAnimation();
        netFailLayout.clearAnimation();
        nullContentView.clearAnimation();
        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
        if (loadView.getVisibility() == View.VISIBLE)
            loadView.setAnimation(animation);
        if (netFailLayout.getVisibility() == View.VISIBLE)
            netFailLayout.setAnimation(animation);
        if (nullContentView.getVisibility() == View.VISIBLE)
            nullContentView.setAnimation(animation);
        toNormal = new ToNormal();
        handler.postDelayed(toNormal, 500);
        animation.start();
    }

    public View getLoadView() {
        return loadView;
    }

    /**
     * Replaces only this reference. loading_real, loadImg and the other children found in initView
     * still point into the old layout.
     */
    public void setLoadView(View loadView) {
        this.loadView = loadView;
    }

    public View getNetFailLayout() {
        return netFailLayout;
    }

    public void setNetFailLayout(View netFailLayout) {
        this.netFailLayout = netFailLayout;
    }

    protected void ShowNullView() {
        nullContentView.setVisibility(View.VISIBLE);
    }

    public String getNull_text() {
        return null_text;
    }

    public void setNull_text(String null_text) {
        this.null_text = null_text;
        if (null_textView != null)
            null_textView.setText(null_text);
    }

    public List<String> getLoadding_list() {
        return loadding_list;
    }

    /**
     * Replaces the list by reference; it must hold at least one entry before bindData or the
     * rotation runs.
     */
    public void setLoadding_list(List<String> loadding_list) {
        this.loadding_list = loadding_list;
    }

    public String getError_text() {
        return error_text;
    }

    public void setError_text(String error_text) {
        this.error_text = error_text;
        if (error_textView != null)
            error_textView.setText(error_text);
    }

    /**
     * The progress methods here delegate to the view from initView and need it. getCurrentProgress
     * alone returns 0 before that.
     */
    public void setProgress(int progress) {
        loadding_progress.setCurrentProgressByAnim(progress);
    }

    public void setProgress(int progress, int time) {
        loadding_progress.setCurrentProgressByAnim(progress, time);
    }

    public void setProgressNoAnim(int progress) {
        loadding_progress.setCurrentProgress(progress);
    }

    public void setmaxProgress(int max_progress) {
        loadding_progress.setMax_progress(max_progress);
    }

    public int getCurrentProgress() {
        return loadding_progress != null ? loadding_progress.getCurrent_progress() : 0;
    }

    public void resetProgress() {
        loadding_progress.reset();
    }

    /**
     * Final step of an animated switch to Normal. It sets the views GONE after the fade, since the
     * fade does not change their visibility.
     */
    public class ToNormal implements Runnable {

        @Override
        public void run() {
            loadView.setVisibility(View.GONE);
            netFailLayout.setVisibility(View.GONE);
            nullContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Each run picks a uniformly random index below size, so with three texts the index is 0, 1 or
     * 2, and the same text may appear twice in a row. It reposts itself until it is removed by
     * onDetached, DissMissRun, Normal or Error.
     */
    public Runnable loaddingTextRunnable = new Runnable() {
        @Override
        public void run() {
            Random random = new Random();
            loadding_textView.setText(loadding_list.get(random.nextInt(loadding_list.size())));
            handler.postDelayed(loaddingTextRunnable, 2000);
        }
    };

    public void DissMissRun() {

        handler.removeCallbacks(loaddingTextRunnable);
    }

    public View getNet_fail_real() {
        return net_fail_real;
    }

    public void setNet_fail_real(View net_fail_real) {
        this.net_fail_real = net_fail_real;
    }

    public View getNull_content_real() {
        return null_content_real;
    }

    public void setNull_content_real(View null_content_real) {
        this.null_content_real = null_content_real;
    }

    public TextView getNetFailRefreshTextView() {
        return netFailRefreshTextView;
    }

    public void setNetFailRefreshTextView(TextView netFailRefreshTextView) {
        this.netFailRefreshTextView = netFailRefreshTextView;
    }

    public TextView getNullRefreshTextView() {
        return nullRefreshTextView;
    }

    public void setNullRefreshTextView(TextView nullRefreshTextView) {
        this.nullRefreshTextView = nullRefreshTextView;
    }

    public String getNetFailRefreshText() {
        return netFailRefreshText;
    }

    public void setNetFailRefreshText(String netFailRefreshText) {
        this.netFailRefreshText = netFailRefreshText;
        if (netFailRefreshTextView != null) {
            netFailRefreshTextView.setText(netFailRefreshText);
        }
    }

    public ProgressTextView getLoadding_progress() {
        return loadding_progress;
    }

    public String getNullRefreshText() {
        return nullRefreshText;
    }

    public void setNullRefreshText(String nullRefreshText) {
        this.nullRefreshText = nullRefreshText;
        if (nullRefreshTextView != null) {
            nullRefreshTextView.setText(nullRefreshText);
        }
    }

    public View getLoading_real() {
        return loading_real;
    }

    public void setLoading_real(View loading_real) {
        this.loading_real = loading_real;
    }

    /**
     * Detaching the listener and removing the posted ToNormal stop any follow-up work from a fade
     * that is still in progress. Visibility is left for the caller to set.
     */
    public void cancelAllAnim() {
        loadView.clearAnimation();
        netFailLayout.clearAnimation();
        nullContentView.clearAnimation();
        if (animation != null) {
            animation.setAnimationListener(null);
        }
        if (toNormal != null)
            handler.removeCallbacks(toNormal);
    }

    /**
     * initView overwrites this with its own argument.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * This and the next two setters only store the id, so they take effect at the next bindData,
     * not on views already bound.
     */
    public void setLoadingRes(int loadingRes) {
        this.loadingRes = loadingRes;
    }

    public void setErrorRes(int errorRes) {
        this.errorRes = errorRes;
    }

    public void setNullRes(int nullRes) {
        this.nullRes = nullRes;
    }

    public ImageView getNull_content_img() {
        return null_content_img;
    }

    public ImageView getError_content_img() {
        return error_content_img;
    }

    public LoadImg getLoadImg() {
        return loadImg;
    }
}
