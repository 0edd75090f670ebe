/*
 * Routes link navigation back into the view and forwards page-start and load-error events to the
 * activity while it is not finishing. HTTPS certificate errors cancel the load.
 */
package com.dravolio.mujuren.component.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.log.Logger;

/**
 * WebView的 WebViewClient
 */
public class AppWebViewClient extends WebViewClient {

    private final static Logger log = Logger.getLogger(AppWebViewClient.class);
    private BaseActivity activity = null;

    public AppWebViewClient(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // With AppWebView this goes through its loadUrl filter, so once a page is loaded ordinary
        // links are dropped; returning true stops the WebView from loading the URL itself as well.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (activity != null && !activity.isFinishing()) {
            activity.onPageStarted(view.getTitle(), url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        log.error("页面加载错误" + ", ErrorCode: " + error.getErrorCode() + ";  ErrorMsg: " + error.getDescription());
        // Host lookup failures are logged but not passed to onPageError. The API M requirement
        // comes from WebResourceError.getErrorCode.
        if (activity != null && !activity.isFinishing() && error.getErrorCode() != ERROR_HOST_LOOKUP) {
            activity.onPageError(error.getErrorCode());
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书错误时取消加载
        handler.cancel();
        log.error("HTTPS 错误: " + error);
    }
}
