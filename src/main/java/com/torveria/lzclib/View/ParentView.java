package com.torveria.lzclib.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torveria.lzclib.DefaultView.DefaultParentState;
import com.torveria.lzclib.ViewInterface.ParentState;

/**
 * Container that lays the loading / error / empty view of its ParentState over its content.
 * It starts in Loading; the content shows (and gets touches) only in Normal.
 */
public class ParentView extends FrameLayout {

    public enum Staus {Normal, Loading, Error, Null}

    public interface ReFreshDataListener {
        void refreshData();
    }

    protected Staus staus = Staus.Loading;
    protected ParentState parentState;

    public ParentView(Context context) {
        super(context);
        initState();
    }

    public ParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public ParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    private void initState() {
        parentState = new DefaultParentState();
        parentState.initView(getContext(), this);
        for (Staus s : Staus.values()) {
            View stateView = parentState.getStateView(s);
            if (stateView != null)
                addView(stateView);
        }
        parentState.bindData();
        parentState.changeState(staus, false);
    }

    /**
     * The state views were added before the children from XML; bring them back on top.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (Staus s : Staus.values()) {
            View stateView = parentState.getStateView(s);
            if (stateView != null)
                stateView.bringToFront();
        }
    }

    /**
     * Outside Normal the state view covers the content, so every touch is kept here (a tap
     * retries, see DefaultParentState).
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return staus != Staus.Normal || super.onInterceptTouchEvent(ev);
    }

    public void setstaus(Staus staus) {
        this.staus = staus;
        parentState.changeState(staus, true);
    }

    public Staus getStaus() {
        return staus;
    }

    /**
     * Normal without the fade-out.
     */
    public void setNormalCurrent() {
        staus = Staus.Normal;
        parentState.changeState(Staus.Normal, false);
    }

    public void setReFreshDataListener(ReFreshDataListener reFreshDataListener) {
        parentState.setRefreshListener(reFreshDataListener);
    }

    public ParentState getParentState() {
        return parentState;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        parentState.onDetached();
    }
}
