/*
 * Extends the library WebFragment by installing its own WebViewClient once the base view exists.
 * onCreateView lets the parent build the view and webView, then sets SSLWebViewClient. Its
 * onReceivedSslError hands each certificate error to a dialog. The SslErrorHandler is held until
 * the user answers, so the page load waits on that dialog.
 */
package com.ixnevan.youyoucar.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.torveria.lzclib.Fragment.WebFragment;

/**
 * WebFragment whose pages may go on past a certificate error: the user is asked, instead of the
 * page being refused outright.
 */
public class WebSSLFragment extends WebFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super must run first: webView is only used after it, and a WebView keeps a single
        // client, so setting one afterwards replaces any the parent set.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        webView.setWebViewClient(new SSLWebViewClient());
        return view;
    }

    /**
     * Extends DefaultWebViewClient, so every callback except the certificate one keeps the
     * parent's handling.
     */
    private class SSLWebViewClient extends DefaultWebViewClient {
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("证书校验失败")
                    .setMessage("此网页的安全证书有问题，是否继续访问？")
                    .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            handler.cancel();
                        }
                    })
                    .show();
        }
    }
}
