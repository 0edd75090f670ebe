package com.dravolio.mujuren;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.dravolio.mujuren.component.dialog.CustomDialog;

/**
 * The manifest's application. It holds the registry of open screens and the builder of the dialog
 * that shows now, which is null while no CustomDialog shows.
 */
public class WebApplication extends Application {

    /** Posts to the main thread from any thread. */
    public static Handler UIThreadHandler = new Handler(Looper.getMainLooper());

    private final WebActivityManager activityManager = new WebActivityManager();
    private CustomDialog.Builder mCustomDialogBuilder = null;

    public WebActivityManager getActivityManager() {
        return activityManager;
    }

    public CustomDialog.Builder getmCustomDialogBuilder() {
        return mCustomDialogBuilder;
    }

    public void setmCustomDialogBuilder(CustomDialog.Builder mCustomDialogBuilder) {
        this.mCustomDialogBuilder = mCustomDialogBuilder;
    }
}
