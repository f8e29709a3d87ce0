package com.torveria.lzclib.JsBridge;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import com.torveria.lzclib.Untils.WebViewUntil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Java side of the page bridge. The page script (R.raw.webview_javascript_bridge) sends each call
 * as a navigation to lzcjsbridge://call/ followed by the URL-encoded JSON
 * {handlerName, data, callbackId}; the WebViewClient passes it to onShouldOverrideUrlLoading.
 * An answer goes back by running LzcJsBridge._handleResponse({responseId, data, version}).
 */
public class JsBridgeHelper {
    private static final String TAG = "JsBridgeHelper";
    private static final String CALL_PREFIX = "lzcjsbridge://call/";

    private WebView webView;
    private Activity activity;
    private String currentVersion;
    private Map<String, BridgeHandler> handlers = new HashMap<>();
    private int pageIndex;

    public JsBridgeHelper(WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * A new page has no callbacks waiting, so answers meant for the previous page are dropped.
     */
    public void onPageStart() {
        pageIndex++;
    }

    /**
     * Returns true when the url is a bridge call, which is then consumed here.
     */
    public boolean onShouldOverrideUrlLoading(String url) {
        if (url == null || !url.startsWith(CALL_PREFIX)) return false;
        try {
            JSONObject message = new JSONObject(URLDecoder.decode(url.substring(CALL_PREFIX.length()), "UTF-8"));
            String handlerName = message.optString("handlerName");
            BridgeHandler handler = handlers.get(handlerName);
            if (handler == null) {
                Log.w(TAG, "no handler registered for " + handlerName);
            } else {
                handler.handler(message.optString("data", null), answer(message.optString("callbackId", null)));
            }
        } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return true;
    }

    private CallBackFunction answer(final String callbackId) {
        final int page = pageIndex;
        return data -> {
            if (callbackId == null) return;
            activity.runOnUiThread(() -> {
                if (page != pageIndex) return;
                Map<String, String> response = new HashMap<>();
                response.put("responseId", callbackId);
                response.put("data", data);
                response.put("version", currentVersion);
                WebViewUntil.loadJavaScript(webView, "LzcJsBridge._handleResponse(" + new JSONObject(response) + ")");
            });
        };
    }
}
