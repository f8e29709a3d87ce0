/*
 * Abstract base for objects plugged into a WebFragment as its load callback. setParams stores the
 * Context, WebView and JsBridgeHelper in protected fields for subclasses. init and destroy are
 * empty hooks, and the callback methods by default return true or do nothing. setParams has to run
 * before init so the fields are filled.
 */
package com.torveria.lzclib.Data;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.JsBridge.JsBridgeHelper;

public abstract class WebViewJavascriptInterface implements WebFragment.LoadWebCallback {
    protected JsBridgeHelper jsBridgeHelper;
    protected WebView webView;
    protected Context context;

    /**
     * 请一定在webView 初始化成功后调用
     *
     * @param context
     * @param webView
     * @param jsBridgeHelper
     */
    public void setParams(Context context, WebView webView, JsBridgeHelper jsBridgeHelper) {
        this.context = context;
        this.webView = webView;
        this.jsBridgeHelper = jsBridgeHelper;
    }

    /**
     * 请在此方法内实现 addjavasscriptInterface()
     */
    public void init() {

    }

    @Override
    public boolean onStartLoad(String url) {
        // Returns true for every URL unless a subclass overrides it.
        return true;
    }

    @Override
    public boolean onThrowNewUri(Uri uri) {
        return true;
    }

    @Override
    public void onCompleteLoad(String url) {

    }

    @Override
    public void onFinishSetting(WebView webView) {

    }

    /***
     * 释放的时候注意把相应的类release下
     */
    public void destroy() {

    }
}
