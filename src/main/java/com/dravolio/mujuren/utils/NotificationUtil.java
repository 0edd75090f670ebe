package com.dravolio.mujuren.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dravolio.mujuren.R;

import java.util.UUID;

public class NotificationUtil {
    /**
     * The value is replaced in the constructor. Each instance gets a random ID, so separate
     * instances post separate notifications, while repeated calls on one instance replace its own
     * notification.
     */
    private int NotifyID = 1001;
    private Notification.Builder mBuilder;
    private Context mContext;
    private NotificationManager mManager;

    public NotificationUtil(Context con) {
        this.mContext = con;
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotifyID = (int) (Math.random() * 10000000);
        // On API 26+ a builder bound to the created "defalut" channel replaces the first one. The
        // builder is reused, so settings from earlier calls, such as the content intent, carry
        // into later notifications from this instance.
        mBuilder = new Notification.Builder(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel("defalut", mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            mBuilder = new Notification.Builder(mContext, "defalut");
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public synchronized void notify(String title, String detail) {
        mBuilder.setDefaults(Notification.DEFAULT_ALL);  //属性为全默认，铃声震动 This sets up your app's notification.
        mBuilder.setSmallIcon(R.drawable.logo);//必须设置，否则在某些系统上不显示,系统缺省规定必须设置
        mBuilder.setTicker(title);// 跑马灯
        mBuilder.setContentTitle(title);//通知标题
        mBuilder.setContentText(detail); //通知的具体内容

        mBuilder.setAutoCancel(true);
        mManager.notify(NotifyID, mBuilder.build());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public synchronized void notifyIntent(String title, String detail, Intent intent) {
        // A random request code keeps this PendingIntent separate from others.
        mBuilder.setContentIntent(PendingIntent.getActivity(mContext, UUID.randomUUID().hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT));

        mBuilder.setDefaults(Notification.DEFAULT_ALL);  //属性为全默认，铃声震动 This sets up your app's notification.
        mBuilder.setSmallIcon(R.drawable.logo);//必须设置，否则在某些系统上不显示,系统缺省规定必须设置
        mBuilder.setTicker(title);// 跑马灯
        mBuilder.setContentTitle(title);//通知标题
        mBuilder.setContentText(detail); //通知的具体内容

        mBuilder.setAutoCancel(true);
        mManager.notify(NotifyID, mBuilder.build());
    }

    /**
     * Sets no defaults, so repeated progress updates are not meant to re-sound; defaults from an
     * earlier notify call on the same builder still apply.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public synchronized void notifyProgress(String title, int downloadedSize) {
        mBuilder.setSmallIcon(R.drawable.logo);//必须设置，否则在某些系统上不显示,系统缺省规定必须设置
        mBuilder.setContentTitle(title); //通知标题
        mBuilder.setTicker(title);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentText("\u5df2\u4e0b\u8f7d " + downloadedSize + "KB");
        mManager.notify(NotifyID, mBuilder.build());
    }

    public void cancelNotify() {
        mManager.cancel(NotifyID);
    }
}
