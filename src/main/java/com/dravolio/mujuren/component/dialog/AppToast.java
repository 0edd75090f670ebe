/*
 * Shows toasts through one static Toast shared by every caller, created from the application
 * context on the first call and then re-shown or given new text on later calls. The duration
 * argument only counts when the Toast is first created.
 */
package com.dravolio.mujuren.component.dialog;

import android.widget.Toast;

import com.dravolio.mujuren.activity.base.BaseActivity;

/**
 * 【模块】安全【单例】弹出信息提示框
 */
public class AppToast {

    protected static Toast TOAST_VIEW = null;
    private static long FIRST_SHOW_TIME = 0;
    private static long LAST_SHOW_TIME = 0;
    private static String OLD_MESSAGE;

    public static void showError(BaseActivity activity, String message) {
        show(activity, message, 2000);
    }

    public static void show(BaseActivity activity, String message, int duration) {
        if (TOAST_VIEW == null) {
            TOAST_VIEW = Toast.makeText(activity.getApplicationContext(), message, duration);
            TOAST_VIEW.show();
            FIRST_SHOW_TIME = System.currentTimeMillis();
        } else {
            LAST_SHOW_TIME = System.currentTimeMillis();
            // Once the Toast exists, message must not be null because equals is called on it.
            // OLD_MESSAGE is set only in the else branch, so the first call's text is not
            // remembered yet.
            if (message.equals(OLD_MESSAGE)) {
                if (LAST_SHOW_TIME - FIRST_SHOW_TIME > 0) {
                    TOAST_VIEW.show();
                }
            } else {
                TOAST_VIEW.setText(message);
                TOAST_VIEW.show();
                OLD_MESSAGE = message;
            }
        }
    }
}
