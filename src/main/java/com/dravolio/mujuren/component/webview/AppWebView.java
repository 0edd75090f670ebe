/*
 * A WebView that keeps its own stack of visited URLs and, once the first page is in, lets only
 * javascript URLs through loadUrl. canGoBack and pageBack work from that stack. Touches are
 * claimed from children, and the parent is kept from intercepting except when the page is at its
 * top or bottom and the finger pushes past it. Scripts reach JsActionServiceImpl through the
 * Native interface.
 */
package com.dravolio.mujuren.component.webview;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.log.Logger;
import com.dravolio.mujuren.utils.jsaction.JsActionServiceImpl;

import java.util.Stack;

public class AppWebView extends WebView {
    private final static Logger log = Logger.getLogger(AppWebView.class);
    PointF PointCurrent = new PointF();
    private Stack<String> UrlStack = new Stack<>();
    private boolean BlockKeyBack = true;
    private boolean ScrollEnable = true;

    public AppWebView(Context context) {
        super(context);
        //js 交互对象
        addJavascriptInterface(new JsInterface(), "Native");
    }

    public Stack<String> getUrlStack() {
        return UrlStack;
    }

    public void pushUrl(String url) {
        if (shouldPushToStack(url)) {
            UrlStack.push(url);
        }
    }

    public void setBlockKeyBack(boolean blockKeyBack) {
        BlockKeyBack = blockKeyBack;
    }

    public String popUrl() {
        // Returns null on an empty stack instead of throwing.
        return !UrlStack.empty() ? UrlStack.pop() : null;
    }

    /**
     * With ajax, the new top is loaded through super.loadUrl, which skips the filter below and
     * pushes nothing; with one URL left, ajax mode pops it and loads nothing.
     */
    public void pageBack(boolean ajax) {
        popUrl();
        if (ajax) {
            if (!UrlStack.empty()) {
                super.loadUrl(UrlStack.peek());
            }
        } else {
            goBack();
        }
    }

    @Override
    public boolean canGoBack() {
        // Needs two entries: the current page and one to return to.
        return this.UrlStack != null && UrlStack.size() > 1;
    }

    @Override
    public void loadUrl(String url) {
        // H5首页被加载后不再加载其他的非javascript脚本
        if (UrlStack.size() <= 0 || url.startsWith("javascript")) {
            pushUrl(url);
            super.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys also return false without calling super, so the WebView never handles them
        // itself.
        return (KeyEvent.KEYCODE_BACK == keyCode) && BlockKeyBack;
    }

    /**
     * 按下时请求父容器不拦截事件；滑动到顶部或底部时，
     * 根据滑动方向决定是否把事件交还给父容器
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ScrollEnable = true;
                PointCurrent. x = event.getX();
                PointCurrent. y = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY(event.getPointerCount() - 1);  // 取最后一个手指的竖直坐标
                if (isBottom()) {
                    ScrollEnable = false;
                }
                // PointCurrent holds the ACTION_DOWN position, so a larger y means the finger
                // moved down, away from the bottom, and the WebView keeps the gesture; when the
                // content fits and both checks hold, the top checks below decide.
                if (isBottom() && PointCurrent. y - y < 0) {
                    ScrollEnable = true;
                }
                if (isTop()) {
                    ScrollEnable = false;
                }
                if (isTop() && PointCurrent. y - y > 0) {
                    ScrollEnable = true;
                }
                getParent().requestDisallowInterceptTouchEvent(ScrollEnable);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                ScrollEnable = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override

    /**
     * 拦截事件流：返回 true 时事件都交给当前View的onTouchEvent处理，不再传递给子View
     *
     * @param ev
     * @return
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Always claiming the event means child views never receive touches directly.
        return true;
    }

    /**
     * webview.getContentHeight()得到是缩小后的高度
     */

    // 是否在底部
    public boolean isBottom() {
        // Example: content height 1000 at scale 2 gives 2000; with a view height of 800 and
        // scrollY 1200 the gap is 0, under 1, so it counts as bottom.
        return (getContentHeight() * getScale() - (getHeight() + getScrollY())) < 1;
    }

    // 是否在顶部
    public boolean isTop() {
        return getScrollY() == 0;
    }


    private boolean shouldPushToStack(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (UrlStack.contains(url)) {
            return false;
        }
        if (url.startsWith("javascript:")) {
            return false;
        }
        return !url.contains("PRIZE_JUMP");
    }

    private final class JsInterface {
        @JavascriptInterface
        public void call(String js) {
            new JsActionServiceImpl((BaseActivity) getContext()).action(js);
        }
    }
}
