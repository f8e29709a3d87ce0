/*
 * Holds one app-wide snack view, so a new message updates and extends a snack still showing
 * instead of stacking another.
 */
package com.torveria.lzclib.ViewHelper;

import android.app.Activity;

import com.torveria.lzclib.View.TopSnackView;

import java.lang.ref.WeakReference;

public class TopSnackManager {
    /**
     * The weak reference keeps the view from being held alive; once collected, a fresh one is
     * made.
     */
    private WeakReference<TopSnackView> topSnackViewRef;

    private static final TopSnackManager ourInstance = new TopSnackManager();

    public static TopSnackManager getInstance() {
        return ourInstance;
    }

    private TopSnackManager() {
    }

    public void showSnack(Activity context,String msg){
        if (topSnackViewRef!=null&&topSnackViewRef.get()!=null&&topSnackViewRef.get().isShow()){
            TopSnackView topSnackView=topSnackViewRef.get();
            topSnackView.setMessage(msg);
            // Adds 3000 ms to the time the visible snack stays up.
            topSnackView.addTime(3000);
            return;
        }
        topSnackViewRef=new WeakReference<>(TopSnackView.make(context,msg));
        topSnackViewRef.get().show();
    }
}
