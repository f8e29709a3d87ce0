/*
 * Declares what a state view must do: build its views inside a given ViewGroup, switch between
 * ParentView.Staus values, show progress, take a refresh listener and a vertical offset.
 */
package com.torveria.lzclib.ViewInterface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.lzclib.View.ParentView;

public interface ParentState{
    void initView(Context mContext, ViewGroup parentView);
    void bindData();
    void changeState(ParentView.Staus state,boolean fromGone);
    void showProgress(boolean isLoading);
    void onDetached();
    void setRefreshListener(ParentView.ReFreshDataListener l);
    void setCenterViewOffY(int offY);
    View getStateView(ParentView.Staus staus);
}
