package com.torveria.lzclib.Fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.torveria.lzclib.Data.WebViewJavascriptInterface;
import com.torveria.lzclib.JsBridge.CallBackFunction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    static String received;
    static CallBackFunction reply;

    /** Registered the way UUWebActivity.WebBridge does it: by class name in WebFragment.Data. */
    public static class ShopBridge extends WebViewJavascriptInterface {
        @Override
        public void onFinishSetting(WebView webView) {
            jsBridgeHelper.registerHandler("buy", (data, function) -> {
                received = data;
                reply = function;
            });
        }
    }

    @Test
    public void pageCallReachesRegisteredHandlerAndAnswerGoesBack() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        WebFragment fragment = new WebFragment();
        WebFragment.Data data = new WebFragment.Data();
        data.html = "<p>shop</p>";
        data.interfaceClass = ShopBridge.class.getName();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowWebView page = shadowOf(fragment.webView);
        assertEquals("text/html", page.getLastLoadDataWithBaseURL().mimeType);

        // What the injected script sends for LzcJsBridge.callHandler("buy", "42", callback).
        String message = "{\"handlerName\":\"buy\",\"data\":\"42\",\"callbackId\":\"cb_1\"}";
        String url = "lzcjsbridge://call/" + URLEncoder.encode(message, "UTF-8").replace("+", "%20");
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(fragment.webView, url));
        assertEquals("42", received);

        reply.onCallBack("ordered");
        shadowOf(Looper.getMainLooper()).idle();
        String js = page.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("LzcJsBridge._handleResponse({"));
        JSONObject response = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        assertEquals("cb_1", response.getString("responseId"));
        assertEquals("ordered", response.getString("data"));
        assertEquals("1", response.getString("version"));

        // Once another page has started, a late answer is not sent to it.
        page.getWebViewClient().onPageStarted(fragment.webView, "about:blank", null);
        reply.onCallBack("late");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(js, page.getLastEvaluatedJavascript());
    }
}
