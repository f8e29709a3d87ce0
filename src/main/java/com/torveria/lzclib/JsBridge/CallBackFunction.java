package com.torveria.lzclib.JsBridge;

/**
 * Answer channel to the page: the data goes to the callback the page passed with its call.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
