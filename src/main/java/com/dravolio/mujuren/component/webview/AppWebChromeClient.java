/*
 * Logs load progress and reports a page as finished to the activity as soon as progress first
 * reaches 90, without waiting for 100.
 */
package com.dravolio.mujuren.component.webview;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.log.Logger;

/**
 * WebView的 WebChromeClient
 */
public class AppWebChromeClient extends WebChromeClient {

    private final static Logger log = Logger.getLogger(AppWebChromeClient.class);

    private BaseActivity activity = null;
    private int lastProgress = 0;

    public AppWebChromeClient(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        //重写之后就可以处理js中的prompt方法
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (log.isInfo()) {
            log.info("【 ======== 加载进度 ========】" + newProgress + ", For: " + view.getUrl());
        }
        // lastProgress makes this fire once per climb: for 10, 50, 95, 100 it fires at 95 only,
        // and a later load reporting below 90 re-arms it for the next crossing. It is skipped
        // while the activity is finishing.
        if (activity != null && !activity.isFinishing() && newProgress >= 90 && lastProgress < 90) {
            activity.onPageFinished(view.getTitle(), view.getUrl());
        }
        lastProgress = newProgress;
    }
}
