/*
 * Base screen for the app's activities: onCreate registers the instance with the application's
 * activity manager and inflates a layout with a parent, a toolbar and a body area, into which
 * setWebView later places an AppWebView built by AppWebViewComponent. Page callbacks, JavaScript
 * callbacks, the loading dialog and alerts all work through the shared bodyWebView and
 * bodyWebViewComponent fields. Alerts pass through canShowDialog, which reads the manager's list
 * and a builder held by the application. onDestroy undoes the registration and destroys the web
 * view.
 */
package com.dravolio.mujuren.activity.base;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dravolio.mujuren.R;
import com.dravolio.mujuren.WebApplication;
import com.dravolio.mujuren.component.dialog.CustomDialog;
import com.dravolio.mujuren.component.webview.AppWebView;
import com.dravolio.mujuren.component.webview.AppWebViewComponent;
import com.dravolio.mujuren.log.Logger;

import java.util.List;

import me.majiajie.swipeback.SwipeBackActivity;

public abstract class BaseActivity extends SwipeBackActivity {

    private final static Logger log = Logger.getLogger(BaseActivity.class);

    protected RelativeLayout parentView;
    protected RelativeLayout contentView;
    protected RelativeLayout toolbarView;
    /**
     * Stays null until setWebView runs; onActionModeFinished checks for that, while callbackToJs
     * and onDestroy hand the field to the component as it is.
     */
    protected AppWebView bodyWebView = null;
    protected AppWebViewComponent bodyWebViewComponent = null;

    /**
     * Created by the first showLoading call and reused by later ones.
     */
    private ProgressDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance (saved state present) is marked finishing, but the rest of setup
        // still runs, so the fields onDestroy uses are set either way.
        if (savedInstanceState != null) {
            finish();
        }
        // Registering here puts this activity last in the manager's list, which canShowDialog
        // reads as the topmost screen.
        getHLApplication().getActivityManager().addActivity(this);
        setContentView(R.layout.activity_base);
        parentView = findViewById(R.id.rl_parent);
        contentView = findViewById(R.id.rl_body);
        toolbarView = findViewById(R.id.rl_toolbar);
        bodyWebViewComponent = new AppWebViewComponent();
    }

    @Override
    protected void onDestroy() {
        getHLApplication().getActivityManager().removeActivity(this);
        bodyWebViewComponent.destroy(bodyWebView);
        // hideLoading skips a finishing activity, so a dialog still showing is dismissed here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        // Ending an action mode, such as a text selection, drops focus from the web view; before
        // setWebView there is no view to clear.
        if (bodyWebView != null) {
            bodyWebView.clearFocus();
        }
        super.onActionModeFinished(mode);
    }

    /**
     * 解决app应用部分系统修改了系统字体大小导致的问题
     */
    @Override
    public Resources getResources() {
        // A default Configuration replaces the current one on every call, so the system font scale
        // setting is not applied to this app's text.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    public WebApplication getHLApplication() {
        return (WebApplication) getApplication();
    }

    public AppWebView getWebview() {
        return bodyWebView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setWebView(String url,boolean loadNow) {
        // Needs contentView from onCreate; the view is added to fill the body area.
        bodyWebView = bodyWebViewComponent.create(this,url,loadNow);
        contentView.addView(bodyWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void callbackToJs(final String jsFunc, final String data) {
        // Posted to the UI thread, so callers on any thread can use it; bodyWebView is read when
        // the runnable runs, not when the call is made.
        WebApplication.UIThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                bodyWebViewComponent.callback(bodyWebView, jsFunc, data);
            }
        });
    }


    public void onPageStarted(String title, String url) {
        if (log.isInfo()) {
            log.info("BaseActivity 页面开始加载:  " + url);
        }
    }

    public void onPageFinished(String title, String url) {
        if (log.isInfo()) {
            log.info("BaseActivity 页面加载完毕:  " + url);
        }
    }

    public void onPageError(int errorCode) {
        if (log.isInfo()) {
            log.info("BaseActivity 界面加载错误:  " + errorCode);
        }
    }

    public void showLoading() {
        // The dialog and its message are built once, then shown again on later calls.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    public void alertMessage(String message) {
        alertMessage(message, null);
    }


    public void alertMessage(String message, DialogInterface.OnDismissListener dismissListener) {
        if (canShowDialog()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("应用提示");
            builder.setMessage(message);
            builder.setDismissListener(dismissListener);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Storing the builder in the application marks an alert as open; canShowDialog then
            // refuses new alerts from any activity until that value is null again.
            getHLApplication().setmCustomDialogBuilder(builder);
            builder.create().show();
        }
    }

    public void alertConfirm(String message, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener) {
        if (canShowDialog()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("应用提示");
            builder.setMessage(message);
            builder.setNegativeButton("取消", cancelListener);
            builder.setPositiveButton("确定", confirmListener);
            getHLApplication().setmCustomDialogBuilder(builder);
            builder.create().show();
        }
    }


    // 切换全屏/非全屏
    public void switchFullScreen(boolean isFullscreen) {
        // Entering adds both flags; leaving clears FLAG_FULLSCREEN by editing the window
        // attributes and writing them back, then clears FLAG_LAYOUT_IN_SCREEN.
        if (isFullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
    }

    /*
    * 设置状态栏背景色（Android 5.0 及以上）
    */
    public void setStatusColor(int color) {
        // color is a color resource id resolved through getResources, not an ARGB value; below
        // Lollipop nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(color));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            ViewGroup mContentView = window.findViewById(Window.ID_ANDROID_CONTENT);
            // The first child of the content frame, when present, stops fitting system windows and
            // has insets reapplied so its layout follows the new flags.
            if (mContentView.getChildAt(0) != null) {
                ViewCompat.setFitsSystemWindows(mContentView.getChildAt(0), false);
                ViewCompat.requestApplyInsets(mContentView.getChildAt(0));
            }
        }
    }

    /* -----------以下函数为内部使用函数------------ */
    // 获取系统状态栏高度
    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; a missing resource gives id
        // 0 and the method returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // 判断当前界面是否可以展示弹框
    private boolean canShowDialog() {
        List<BaseActivity> activities = getHLApplication().getActivityManager().getActivities();
        // True only when this is the last registered activity, it is not finishing and no alert
        // builder is stored in the application.
        return this == activities.get(activities.size() - 1) && (!isFinishing() && getHLApplication().getmCustomDialogBuilder() == null);
    }

}
