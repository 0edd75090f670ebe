/*
 * Handles a push notification the user tapped. The notification's extra JSON is read from the
 * start intent and parsed into a string map. Its "url" entry, with a fixed title, goes to
 * ThirdLinkActivity.Jump, using the first activity registered in the application's
 * WebActivityManager. When no activity is registered, LaunchActivity is started in a new task and
 * the jump is retried later on the application's UI thread handler. Each start request is stopped
 * as soon as its work is done or queued, and START_NOT_STICKY keeps the system from restarting the
 * service if it is killed.
 */
package com.dravolio.mujuren.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.jpush.android.api.JPushInterface;

import com.dravolio.mujuren.WebActivityManager;
import com.dravolio.mujuren.WebApplication;
import com.dravolio.mujuren.activity.ThirdLinkActivity;
import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.activity.launch.LaunchActivity;
import com.dravolio.mujuren.log.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class JPushActionService extends Service {
    private static Logger log = Logger.getLogger(JPushActionService.class);
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent!=null){
            String notificationData = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            ProcessJPushData(notificationData);
        }

        // stopSelf(startId) only stops the service if no later start request has arrived. The
        // delayed jump is posted to the application's static handler, so it does not depend on
        // this service staying alive.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void ProcessJPushData(final String notificationData) {
        if (log.isInfo())
            log.info("【 ====== ProcessJPushData  ====== 】" + notificationData);

        try {
            Gson gson = new Gson();
            // A null or empty string makes Gson return null, which is handled below; malformed
            // JSON throws and is logged by the catch at the end.
            final Map<String, String> extra = gson.fromJson(notificationData, new TypeToken<Map<String, String>>() {
            }.getType());
            if (extra == null) {
                return;
            }
            // The activity manager can only be reached through the custom application class, so
            // under any other application context the notification is dropped.
            if (getApplicationContext() == null || !(getApplicationContext() instanceof WebApplication)) {
                return;
            }
            final WebActivityManager manager = ((WebApplication) getApplicationContext()).getActivityManager();

            if (manager != null && manager.getActivities() != null && manager.getActivities().size() > 0) {
                ShowActivity(manager.getActivities().get(0), "蝌豆商城", extra.get("url"));
            } else {
                // No activity is open, so the app is started from this service. The jump runs
                // after 4000 ms, once the launch page has had time to register itself in the
                // manager's list. If no screen is registered by then, nothing opens.
                LaunchApp(getApplicationContext());
                // 等待启动页打开后再跳转
                WebApplication.UIThreadHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (manager.getActivities().size() > 0) {
                            ShowActivity(manager.getActivities().get(0), "蝌豆商城", extra.get("url"));
                        }
                    }
                }, 4000);
            }
        } catch (Exception e) {
            log.error("【 ====== PushActionService, Error ====== 】" + e.toString());
        }
    }

    /**
     * 从后台进程直接跳转应用程序
     *
     * @param context
     */
    private void LaunchApp(Context context) {
        Intent launchIntent = new Intent(context, LaunchActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
        // context, which has no task of its own.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchIntent);
    }

    private void ShowActivity(BaseActivity activity, String title, String url) {
        ThirdLinkActivity.Jump(activity, title, url);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
