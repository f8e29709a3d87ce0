package com.torveria.lzclib.Untils;

import android.webkit.WebView;

import org.json.JSONObject;

public class WebViewUntil {

    public static void loadJavaScript(WebView webView, String javaScript) {
        webView.evaluateJavascript(javaScript, null);
    }

    /**
     * Adds the css to the current page as a new style element.
     */
    public static void addCss(WebView webView, String css) {
        loadJavaScript(webView, "(function(){var style=document.createElement('style');style.innerHTML="
                + JSONObject.quote(css) + ";document.head.appendChild(style);})();");
    }
}
