/*
 * Builds an AppWebView for an activity: it removes the system-injected JS bridges, enables
 * JavaScript and DOM storage, turns off caching and cross-file access, attaches the app's Chrome
 * and WebView clients and then loads the start URL. callback later runs a named JS function in the
 * page, and destroy tears the view down.
 */
package com.dravolio.mujuren.component.webview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.log.Logger;

public class AppWebViewComponent {

    private final static Logger log = Logger.getLogger(AppWebViewComponent.class);
    private BaseActivity activity;

    @SuppressLint("SetJavaScriptEnabled")
    public AppWebView create(BaseActivity activity, String url, boolean containBar) {
        this.activity = activity;
        AppWebView webView = new AppWebView(activity);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER); // 屏蔽 WebView 的 BounceEffect 效果
        webView.setHorizontalScrollBarEnabled(false); // 禁用水平滚动条
        webView.setVerticalScrollBarEnabled(false); // 禁用垂直滚动条
        //移除系统注入的 JS 接口
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        //webview的基本设置
        WebSettings webSettings = webView.getSettings();

        //javascript 设置允许使用
        webSettings.setJavaScriptEnabled(true);
        //是否开启本地DOM存储
        webSettings.setDomStorageEnabled(true);

        //页面字体放大尺寸 默认100%， 不受系统设置影响
        webSettings.setTextZoom(100);

        //是否允许WebView使用File协议
        webSettings.setAllowFileAccess(true);
        //是否允许WebView访问内容URL（内容提供者的内容）数据。
        webSettings.setAllowContentAccess(false);
        //设置是否允许从文件URL加载的JavaScript访问其他文件URL的内容
        webSettings.setAllowFileAccessFromFileURLs(false);
        //设置是否允许从文件URL加载的JavaScript访问任意来源的内容
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //关闭应用缓存
        webSettings.setAppCacheEnabled(false);
        //设置webview缓存模式，不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //不允许 https 页面加载 http 资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //webview的基本设置  e
        webView.setWebChromeClient(new AppWebChromeClient(activity));
        webView.setWebViewClient(new AppWebViewClient(activity));
        // The clients are set before this load so the first page's progress, start and error
        // events reach the activity.
        loadUrl(webView, url, containBar);
        return webView;
    }

    public void loadUrl(WebView webView, String url, boolean containBar) {
        if (log.isInfo()) {
            log.info("【远程页面路径】" + url);
        }
        webView.loadUrl(url);
    }

    public void callback(WebView webView, String callbackJsMethodName, String jsonParams) {
        if (log.isInfo()) {
            log.info("【回调JS方法】" + "javascript:" + callbackJsMethodName + "('" + jsonParams + "');");
        }
        if (webView != null) {
            // 转义参数，避免其内容跳出单引号字符串
            String escapedParams = jsonParams == null ? null : jsonParams.replace("\\", "\\\\").replace("'", "\\'");
            webView.loadUrl("javascript:" + callbackJsMethodName + "('" + escapedParams + "');");
        }
    }

    public void destroy(WebView mWebView) {
        if (mWebView != null) {
            try {
                mWebView.stopLoading();
                mWebView.clearHistory();
                // destroy comes last because the view must not be used after it; any exception
                // along the way is logged and swallowed.
                mWebView.destroy();
            } catch (Exception e) {
                log.error(e);
            }
        }
    }
}
