/*
 * Hosts a WebView inside a Fragment and shows its loading, error and normal states through a
 * ParentView and a progress bar. onCreateView reads the "data" and "isDebug" arguments, configures
 * the WebView and its two clients, builds a JsBridgeHelper, optionally creates a
 * WebViewJavascriptInterface from a class name, notifies both listeners, and then loads the html
 * or url. The Data object is shared state that the clients read while a page loads. isFullLoading
 * picks between the full-screen loading state and the thin progress bar, the css and js maps are
 * injected by url when a page finishes, and localResMap serves matching requests from assets or
 * raw resources. Link clicks are routed to the bridge, loaded in place for http(s), or handed to
 * another app.
 */
package com.torveria.lzclib.Fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torveria.lzclib.Data.WebViewJavascriptInterface;
import com.torveria.lzclib.DefaultView.DefaultParentState;
import com.torveria.lzclib.JsBridge.JsBridgeHelper;
import com.torveria.lzclib.R;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.Untils.WebViewUntil;
import com.torveria.lzclib.View.CustomProgressBar;
import com.torveria.lzclib.View.MyDialog;
import com.torveria.lzclib.View.ParentView;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class WebFragment extends Fragment {
    private final static  String TAG="WebView";

    protected   ParentView parentView;
    private CustomProgressBar progressBar;
    protected   WebView  webView;
    private String currentUrl;
    private LoadWebCallback loadWebCallback;
    protected WebViewJavascriptInterface webViewJavascriptInterface;
    public JsBridgeHelper jsBridgeHelper;
    /**
     * Not read anywhere in this class.
     */
    protected boolean  needLoadBridge;
    private boolean isDebug;
    /**
     * Starts as a default Data so the getters and startLoadUrl work before arguments are read;
     * initIntentData may replace it.
     */
    protected Data data=new Data();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initIntentData must run before initView because initView reads data.isFullLoading and
        // isDebug. The bridge is built after initView because it needs webView, and
        // initBridgeClass comes after it because setParams passes it on. Both listeners are told
        // before loadData, so they can change WebView settings before the first request.
        View view= inflater.inflate(R.layout.comment_fragment_web,container,false);
        initIntentData();
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initView(view);
        jsBridgeHelper=new JsBridgeHelper(webView,getActivity());
        jsBridgeHelper.setCurrentVersion(data.getVersion());
        initBridgeClass();
        if(loadWebCallback!=null) loadWebCallback.onFinishSetting(webView);
        if(webViewJavascriptInterface!=null)  webViewJavascriptInterface.onFinishSetting(webView);
        loadData();
        return view;
    }

    /**
     * Builds the interface by reflection, so the named class needs an accessible no-argument
     * constructor. Any failure is only printed, and the field keeps its prior value. setParams
     * still runs when a subclass has assigned the field itself without a class name.
     */
    private void initBridgeClass() {
        if(data.interfaceClass!=null){
            try {
                Class clazz=Class.forName(data.interfaceClass);
                webViewJavascriptInterface=(WebViewJavascriptInterface) clazz.newInstance();
                webViewJavascriptInterface.init();
            } catch (java.lang.InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if(webViewJavascriptInterface!=null){
            webViewJavascriptInterface.setParams(getActivity(),webView,jsBridgeHelper);
        }
    }
    @Override
    public void onDestroyView() {
        // Released before super so the interface can still reach the WebView while the view is
        // being torn down.
        if(webViewJavascriptInterface!=null) webViewJavascriptInterface.destroy();
        super.onDestroyView();
    }

    private void initIntentData() {
        // When there are no arguments, data is left as it is, including one stored earlier by
        // startLoadUrl. When arguments exist but hold no Data under "data", a fresh default Data
        // replaces it.
        if(getArguments()!=null){
             Serializable serializable= getArguments().getSerializable("data");
              isDebug=getArguments().getBoolean("isDebug",false);
            if(serializable!=null&&serializable instanceof Data){
                 data=(Data)serializable;
            }else{
                data=new Data();
            }
        }
    }

    public void stopLoadUrl(){
        if(webView!=null) webView.stopLoading();
    }
    public void refreshUrl(){
        if(webView!=null) webView.reload();
    }

    /**
     * Returns true only if a history step back was taken, so a caller can close the screen on
     * false.
     */
    public boolean GoBackLast(){
        boolean wentBack=false;
        if(webView!=null&&webView.canGoBack()){
            webView.goBack();
            wentBack=true;
        }
        return wentBack;
    }

    public boolean goForward() {
        boolean wentForward=false;
        if(webView!=null&&webView.canGoForward()){
            webView.goForward();
            wentForward=true;
        }
        return wentForward;
    }

    public Data getData() {
        return data;
    }
    /**
     * Changes only the url of the current Data, and keeps its maps, flags and interface class.
     */
    public void startLoadUrl(String url){
        data.url=url;
        startLoadUrl(data);
    }
    /**
     * Replaces the whole Data, including maps and flags, not just the url. While webView is null,
     * the Data is only stored and the load waits for onCreateView.
     */
    public void startLoadUrl(Data data){
        this.data=data;
        if(webView==null) return;
        // In full-loading mode the progress bar is hidden, because loadData switches the parent
        // view to Loading instead.
        if(this.data.isFullLoading){
            progressBar.setVisibility(View.GONE);

        }else{
            setParentViewStatus(ParentView.Staus.Normal);
            progressBar.setVisibility(View.VISIBLE);
        }
        if(webView!=null) loadData();
    }

    private void initView(View view) {
        webView=view.findViewById(R.id.web_view);
        parentView=view.findViewById(R.id.parent_view);
        progressBar=view.findViewById(R.id.progress_view);
        if(this.data.isFullLoading){
            progressBar.setVisibility(View.GONE);
        }else{
            setParentViewStatus(ParentView.Staus.Normal);
        }
        // A retry from the parent view first restores the matching state, then reloads the current
        // page.
        parentView.setReFreshDataListener(()->{
            if(data.isFullLoading){
                setParentViewStatus(ParentView.Staus.Loading);
            }else{
                setParentViewStatus(ParentView.Staus.Normal);
            }
            refreshUrl();
        });
            // Remote debugging is enabled only when the "isDebug" argument was true and the device
            // runs KitKat or later, where this API exists.
            if (isDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            //设置是否开启数据库存储API权限。
            webView.getSettings().setDatabaseEnabled(true);
            //开启 DOM storage API
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Pages and servers see the default agent string followed by the " torveria_lzc" marker.
        webView .getSettings().setUserAgentString(webView.getSettings().getUserAgentString()+" torveria_lzc");

        webView.setWebViewClient(new DefaultWebViewClient());
        webView.setWebChromeClient(new DefaultWebViewChromeClient());

       }

    /**
     * Looks up the exact request url in localResMap. For example, a key "img/a.js" mapped to
     * LocalRes("application/javascript","a.js") serves the asset a.js, while resType 1 opens a raw
     * resource by id. The encoding is always utf-8. Returns null when there is no entry or the
     * open fails, so the WebView then fetches the url normally.
     */
    private WebResourceResponse interceptRequest(String url){
        Data.LocalRes localRes= data.localResMap.get(url);
        WebResourceResponse response=null;
        if(localRes!=null){
            try {
                if(localRes.resType==0){
                   response=new WebResourceResponse(localRes.mineType,"utf-8",getResources().getAssets().open(localRes.path));

                }else{
                    response=new WebResourceResponse(localRes.mineType,"utf-8",getResources().openRawResource(localRes.resId));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * When the parent view is already Normal, a request for Normal calls setNormalCurrent
     * instead, without the fade.
     */
    public void setParentViewStatus(ParentView.Staus staus){
        if(staus==ParentView.Staus.Normal&&parentView.getStaus()==ParentView.Staus.Normal){
            parentView.setNormalCurrent();
        }else{
            this.parentView.setstaus(staus);
        }
    }

    public void loadJavaScript(String javaScript){
          WebViewUntil.loadJavaScript(webView,javaScript);
    }

    /**
     * Decides whether a failed request should mark the page as errored. A null url never counts,
     * and a missing Content-Type always counts. A non-HTML type, or a url that looks like a media
     * file, counts only when isStrictError is set. For example, "img/logo.PNG?v=2" is lowercased
     * and matches, because the tail "?v=2" has no dot.
     */
    private boolean checkErrorRes(String url,String contentType){
        if(url==null) return false;
        if(contentType==null) return true;
        Pattern pattern = Pattern.compile("\\S*(\\.png|\\.jpg|\\.webp|\\.ico|\\.bmp|\\.gif|\\.mp4)[^\\.]*");
        if(!contentType.contains("text/html")||pattern.matcher(url.toLowerCase()).matches()) return data.isStrictError;
        return true;
    }

    private  void loadData(){
        if(!StringManagerUtil.CheckNull(data.url)&&data.url.startsWith("file://")){
            webView.getSettings().setJavaScriptEnabled(false);
        }else{
            webView.getSettings().setJavaScriptEnabled(true);
        }
        if(data.html!=null){
             webView.loadDataWithBaseURL(null,data.html,"text/html","utf-8", null);
        }else if(!StringManagerUtil.CheckNull(data.url)){
            Log.i("webView","load  "+data.url);
            if(this.data.isFullLoading){
                setParentViewStatus(ParentView.Staus.Loading);
            }
            webView.loadUrl(data.url);
            currentUrl=data.url;
        }else{
            if(data.isFullLoading){
                setParentViewStatus(ParentView.Staus.Error);
            }
        }
    }

    @Override
    public void onPause() {
        // Forwarded so the WebView pauses and resumes with the fragment's lifecycle.
        if(webView!=null)
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if(webView!=null)
        webView.onResume();
        super.onResume();
    }

    /**
     * Passed in the arguments under "data" and is therefore Serializable, including the nested
     * LocalRes.
     */
    public static class Data implements Serializable {
        public String url = "";
        public boolean isFullLoading = true;
        /**
         * When true, errors on non-HTML or media requests also switch the page to the Error state.
         */
        public boolean isStrictError = true;
        public String html;
        public HashMap<String, String> cssMap = new HashMap<>();
        public HashMap<String, String> jsMap = new HashMap<>();
        /**
         * Fully qualified class name that initBridgeClass instantiates. Null means no interface is
         * created.
         */
        public String interfaceClass = null;
        public String version = "1";
        public Map<String, LocalRes> localResMap = new HashMap<>();

        public Data() {
        }

        public Data(String url) {
              this.url=url;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }

        /**
         * Keeps only the class name, so the instance passed here is discarded and a new one is
         * built by reflection later.
         */
        public void setInterfaceClass(WebViewJavascriptInterface webViewJavascriptInterface) {
            this.interfaceClass = webViewJavascriptInterface.getClass().getName();
        }

        /**
         * resType 0 means path names an asset file, and 1 means resId names a raw resource. Each
         * constructor sets the type that matches its argument.
         */
        public static class LocalRes implements Serializable {
            public int resType = 0;
            public String mineType;
            public String path;
            public int resId;

            public LocalRes(String mineType, String path) {
                this.mineType = mineType;
                this.path = path;
                this.resType = 0;
            }

            public LocalRes( String mineType, int resId) {
                this.mineType = mineType;
                this.resId = resId;
                this.resType = 1;
            }
        }

        /**
         * Keyed by the exact url that onPageFinished reports, and injected each time that url
         * finishes. A second call with the same url replaces the earlier css.
         */
        public void addCss(String url, String css) {
            cssMap.put(url, css);
        }

        public void addJs(String url, String js) {
            jsMap.put(url, js);
        }
        public String removeJs(String url) {
            return jsMap.remove(url);
        }
        public String removeCss(String url) {
            return cssMap.remove(url);
        }
    }

    protected class DefaultWebViewChromeClient extends WebChromeClient{

        /**
         * The cast requires the parent view's state to be a DefaultParentState, otherwise a
         * ClassCastException is thrown. Progress feeds both the full-screen state and the thin
         * bar.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ((DefaultParentState)parentView.getParentState()).setProgressNoAnim(newProgress);
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsTimeout() {
            return super.onJsTimeout();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The result is confirmed right after the dialog is shown, so the page's script
            // continues without waiting for the user to dismiss it.
            MyDialog.Builder builder = new  MyDialog.Builder(getActivity());
            MyDialog myDialog = builder
                    .message(message)
                    .canBackCancel(true)
                    .canTouchCancel(true)
                    .isConfirm(true)
                    .build();
            myDialog.showDialog();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            MyDialog.Builder builder =new MyDialog.Builder(getActivity());
            MyDialog myDialog = builder
                    .message(message)
                    .canBackCancel(true)
                    .canTouchCancel(true)
                    .isConfirm(true)
                    .onConfirm((dialog, which) -> result.confirm())
                    .onCancel(dialog -> result.cancel())
                     .build();
            myDialog.showDialog();
            // The page receives true for OK, and false when back or a tap outside cancels.
           return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }


    }


    /**
     * The error flag covers one page load: onPageStarted clears it, the error callbacks set it,
     * and onPageFinished reads it to choose Normal or Error.
     */
    public class DefaultWebViewClient extends WebViewClient{
        private boolean error;

        protected DefaultWebViewClient() {
            error=false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Reject pages whose certificate fails validation
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the WebView never navigates by itself and
            // OnShouldOverrideUrlLoading decides what happens. A url that fails to parse is only
            // printed.
            if(url!=null){
                try{
                    Uri uri = Uri.parse(url);
                    OnShouldOverrideUrlLoading(uri);

                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            OnShouldOverrideUrlLoading(uri);
            return true;
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse webResourceResponse = null;
            // The request overload is used from Lollipop on and the string overload below it. The
            // version checks make sure the local lookup runs on only one of them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webResourceResponse=  interceptRequest(request.getUrl().toString());
                if(webResourceResponse!=null) return webResourceResponse;
            }
          return  super.shouldInterceptRequest(view, request);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse webResourceResponse = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
               webResourceResponse= interceptRequest(url);
                if(webResourceResponse!=null)return webResourceResponse;
            }
           return super.shouldInterceptRequest(view, url);
        }

        /**
         * Checked in order: a bridge url is consumed by JsBridgeHelper, http or https loads in
         * this WebView, and any other scheme goes to an ACTION_VIEW intent. Each step needs both
         * listeners to agree, or be absent. Because of short-circuiting, a false from
         * loadWebCallback means the interface is never asked.
         */
        private void OnShouldOverrideUrlLoading(Uri uri){
            if(jsBridgeHelper.onShouldOverrideUrlLoading(uri.toString())){
                return;
            }else if(StringManagerUtil.equal(uri.getScheme(),"http")||StringManagerUtil.equal(uri.getScheme(),"https")){
                if((loadWebCallback==null||loadWebCallback.onStartLoad(uri.toString()))&&
                        (webViewJavascriptInterface==null||webViewJavascriptInterface.onStartLoad(uri.toString()))){
                    webView.loadUrl(uri.toString());
                }
            }
            else {

                 if((loadWebCallback==null||loadWebCallback.onThrowNewUri(uri))&&
                         (webViewJavascriptInterface==null||webViewJavascriptInterface.onThrowNewUri(uri))){
                     // A detached fragment has no activity to start the intent from, so the uri is
                     // dropped.
                     if(getActivity()==null) return;
                     Intent intent = new Intent(Intent.ACTION_VIEW);
                     intent.setData(uri);
                     ComponentName componentName = intent.resolveActivity(getActivity().getPackageManager());
                     // Starts the intent only when some installed activity can handle the uri, so
                     // an unknown scheme does nothing.
                     if (componentName != null) {
                         getActivity().startActivity(intent);
                     }
                 }

            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
             // The flag is reset first so an error from the previous page does not carry into this
             // one.
             error=false;
            jsBridgeHelper.onPageStart();
            if(data.isFullLoading){
                setParentViewStatus(ParentView.Staus.Loading);
                progressBar.setVisibility(View.GONE);
            }else{
                setParentViewStatus(ParentView.Staus.Normal);
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
             // The bridge script from the raw resource is injected after every page finish, before
             // the page-specific css and js.
             String javascript= StringManagerUtil.getStringFromRaw(getActivity(),R.raw.webview_javascript_bridge);
             WebViewUntil.loadJavaScript(webView,javascript);
            if(data.cssMap.get(url)!=null){
                WebViewUntil.addCss(webView,data.cssMap.get(url));
            }
            if(data.jsMap.get(url)!=null){
                WebViewUntil.loadJavaScript(webView,data.jsMap.get(url));
            }
            // The final state comes from the error flag, so an error during the load leaves the
            // page on Error even though loading finished.
            if(!error){
                setParentViewStatus(ParentView.Staus.Normal);
            }else{
                setParentViewStatus(ParentView.Staus.Error);
            }
            if(loadWebCallback!=null)loadWebCallback.onCompleteLoad(url);
            if(webViewJavascriptInterface!=null)webViewJavascriptInterface.onCompleteLoad(url);
            // Hidden in both modes, because the load is done.
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError error) {
             if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                  // A 500 code or a positive checkErrorRes logs the error and marks the page.
                  // Anything else returns early and leaves the state unchanged.
                  if(error.getErrorCode()==500||checkErrorRes(webResourceRequest.getUrl().toString(),webResourceRequest.getRequestHeaders().get("Content-Type"))){
                          Log.i("webView","error url="+webResourceRequest.getUrl());
                      }else{
                        return;
                      }

             }
            setParentViewStatus(ParentView.Staus.Error);
            this.error=true;
            super.onReceivedError(view, webResourceRequest, error);

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest webResourceRequest, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, webResourceRequest, errorResponse);
             if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                 // For example, a 404 for "img/logo.png" with an image content type and
                 // isStrictError false is ignored, and the page stays Normal.
                 if(errorResponse.getStatusCode()==500||checkErrorRes(webResourceRequest.getUrl().toString(),errorResponse.getResponseHeaders().get("Content-Type"))){
                     Log.i("webView","httpError url="+webResourceRequest.getUrl()+"   "+errorResponse.getResponseHeaders().get("Content-Type"));
                 }else{
                     return;
                 }

             }
            setParentViewStatus(ParentView.Staus.Error);
            error=true;
        }
    }

    @Override
    public void onDestroy() {
         webView.destroy();
        super.onDestroy();
    }

    public CustomProgressBar getProgressBar() {
        return progressBar;
    }

    public LoadWebCallback getLoadWebCallback() {
        return loadWebCallback;
    }

    public void setLoadWebCallback(LoadWebCallback loadWebCallback) {
        this.loadWebCallback = loadWebCallback;
    }

    /**
     * onStartLoad returning false stops an in-page http(s) load, and onThrowNewUri returning false
     * stops the external intent. onFinishSetting runs once, in onCreateView, so a callback set
     * afterwards never receives it.
     */
    public interface LoadWebCallback{
        void onFinishSetting(WebView webView);
        boolean onStartLoad(String url);
        boolean onThrowNewUri(Uri uri);
        void onCompleteLoad(String url);
    }

}
