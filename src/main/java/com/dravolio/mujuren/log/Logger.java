/*
 * Wraps android.util.Log with a per-class tag: getLogger stores the class's simple name, and the
 * info and error methods pass it as the tag on each call. isInfo reports a static switch shared by
 * all instances.
 */
package com.dravolio.mujuren.log;

import android.util.Log;

public class Logger {
    
    private String LOG_TAG;
    private static boolean DEBUG = false;
    private static boolean INFO = true;
    
    public static Logger getLogger(Class<? extends Object> cls) {
        Logger log = new Logger();
        log.LOG_TAG = cls.getSimpleName();
        return log;
    }

    /**
     * 是否打开调试信息
     * 
     * @return
     */
    public boolean isInfo() {
        return INFO;
    }

    public void info(String message) {
        Log.i(LOG_TAG, message);
    }

    public void error(String message, Throwable e) {
        Log.e(LOG_TAG, message, e);
    }

    public void error(String message) {
        Log.e(LOG_TAG, message);
    }

    public void error(Throwable e) {
        Log.e(LOG_TAG, e.toString(), e);
    }

}
