package com.torveria.lzclib.Fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torveria.lzclib.Data.WebViewJavascriptInterface;
import com.torveria.lzclib.JsBridge.CallBackFunction;
import com.torveria.lzclib.View.ParentView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    /**
     * Static because the fragment builds the bridge itself from its class name, so the test has no
     * instance to read from.
     */
    static String received;
    static CallBackFunction reply;

    /** Registered the way UUWebActivity.WebBridge does it: by class name in WebFragment.Data. */
    public static class ShopBridge extends WebViewJavascriptInterface {
        @Override
        public void onFinishSetting(WebView webView) {
            // Stores the data and the reply function without answering, so the test decides when
            // and what to reply.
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
        // Only the class name is passed; the fragment creates the bridge from it.
        data.interfaceClass = ShopBridge.class.getName();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        // commitNow creates the fragment's view synchronously, so webView exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowWebView page = shadowOf(fragment.webView);
        // HTML content is loaded through loadDataWithBaseURL as text/html.
        assertEquals("text/html", page.getLastLoadDataWithBaseURL().mimeType);

        // What the injected script sends for LzcJsBridge.callHandler("buy", "42", callback).
        String message = "{\"handlerName\":\"buy\",\"data\":\"42\",\"callbackId\":\"cb_1\"}";
        // URLEncoder writes spaces as "+", which the replace turns into "%20" as used in a URL
        // path.
        String url = "lzcjsbridge://call/" + URLEncoder.encode(message, "UTF-8").replace("+", "%20");
        // true means the WebView is kept from navigating to the bridge URL, and the call is
        // dispatched to the handler instead.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(fragment.webView, url));
        assertEquals("42", received);

        reply.onCallBack("ordered");
        // Idles the main looper so any posted evaluation runs before the script is read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = page.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("LzcJsBridge._handleResponse({"));
        // The JSON argument is the text between the first '(' and the last ')'.
        JSONObject response = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        assertEquals("cb_1", response.getString("responseId"));
        assertEquals("ordered", response.getString("data"));
        assertEquals("1", response.getString("version"));

        // Once another page has started, a late answer is not sent to it.
        page.getWebViewClient().onPageStarted(fragment.webView, "about:blank", null);
        reply.onCallBack("late");
        shadowOf(Looper.getMainLooper()).idle();
        // The last evaluated script is still the first reply, so "late" was never sent to the
        // page.
        assertEquals(js, page.getLastEvaluatedJavascript());
    }

    @Test
    public void laterPageShowsLoadingThenItsError() {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        // This constructor takes a URL instead of HTML.
        args.putSerializable("data", new WebFragment.Data("http://127.0.0.1/a"));
        fragment.setArguments(args);
        WebView view = show(fragment).webView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "http://127.0.0.1/a", null);
        client.onPageFinished(view, "http://127.0.0.1/a");
        // A first page that starts and finishes leaves the status at Normal.
        assertEquals(ParentView.Staus.Normal, fragment.parentView.getStaus());

        client.onPageStarted(view, "http://127.0.0.1/b", null);
        // A later page start switches the status to Loading.
        assertEquals(ParentView.Staus.Loading, fragment.parentView.getStaus());
        // The proxy returns the same Uri for every method, so only getUrl gives a meaningful
        // answer.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, a) -> Uri.parse("http://127.0.0.1/b"));
        client.onReceivedHttpError(view, request, new WebResourceResponse("text/html", "utf-8", 404, "Not Found",
                Collections.singletonMap("Content-Type", "text/html; charset=utf-8"), null));
        client.onPageFinished(view, "http://127.0.0.1/b");
        // A 404 for that page, followed by its finish, leaves the status at Error rather than
        // Normal.
        assertEquals(ParentView.Staus.Error, fragment.parentView.getStaus());
    }

    @Test
    public void urlGivenBeforeTheViewIsLoadedWithIt() {
        WebFragment fragment = new WebFragment();
        // Called before the fragment is attached and before webView exists; the URL is still what
        // the view loads once the fragment is shown.
        fragment.startLoadUrl("http://127.0.0.1/a");
        assertEquals("http://127.0.0.1/a", shadowOf(show(fragment).webView).getLastLoadedUrl());
    }

    @Test
    public void confirmAnswersWhatTheUserChose() {
        WebFragment fragment = show(new WebFragment());
        // The receiver does nothing; the outcome is read from the result's shadow.
        JsResult result = new JsResult(r -> { });
        shadowOf(fragment.webView).getWebChromeClient().onJsConfirm(fragment.webView, "", "Delete?", result);
        // Cancelling the dialog that onJsConfirm opened stands for the user dismissing it.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(result).wasCancelled());
    }

    /** Records what WebView's contents debugging is set to. */
    @Implements(WebView.class)
    public static class DebugShadow extends ShadowWebView {
        /**
         * Stays null until the fragment calls the method, which the first assertion below also
         * accepts.
         */
        static Boolean debugging;

        /**
         * Replaces WebView's static method for this test's config, so the call is recorded instead
         * of run.
         */
        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebugShadow.class)
    public void contentsDebuggingOnlyWhenIsDebugIsGiven() {
        show(new WebFragment());
        // Without isDebug, debugging is either never set or set to false.
        assertNotEquals(Boolean.TRUE, DebugShadow.debugging);
        WebFragment debug = new WebFragment();
        Bundle args = new Bundle();
        args.putBoolean("isDebug", true);
        debug.setArguments(args);
        show(debug);
        assertEquals(Boolean.TRUE, DebugShadow.debugging);
    }

    /**
     * Shows each fragment in a new FragmentActivity and commits at once, so the fragment's view
     * exists on return.
     */
    private static WebFragment show(WebFragment fragment) {
        Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }
}
