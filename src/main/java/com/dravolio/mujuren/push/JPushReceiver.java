/*
 * Receives JPush broadcasts and logs each one's action and extras. Only for a notification the
 * user opened, it forwards the notification's extra JSON string to JPushActionService and then
 * clears every shown notification. Other actions are only logged.
 */
package com.dravolio.mujuren.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.dravolio.mujuren.log.Logger;

/**
 * 自定义 JPush 接收器
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final Logger log = Logger.getLogger(JPushReceiver.class);
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        log.info("【 ====== PushReceiver onReceive ====== 】" + intent.getAction() + ";  " + PrintPushBundle(bundle));

        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            // 交给 JPushActionService 处理通知附加数据
            Intent serviceIntent = new Intent(context.getApplicationContext(), JPushActionService.class);
            serviceIntent.putExtra(JPushInterface.EXTRA_EXTRA, bundle.getString(JPushInterface.EXTRA_EXTRA));
            context.getApplicationContext().startService(serviceIntent);

            //注销通知
            JPushInterface.clearAllNotifications(context.getApplicationContext());
        }
    }

    /**
     * Builds one "key : value" line per bundle entry for the log. The notification id is read as
     * an int and the connection-change flag as a boolean, because reading those entries with
     * getString would yield null instead of their values.
     */
    private static String PrintPushBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append(key.trim() + " : " + bundle.getInt(key) + "\n");
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append(key.trim() + " : " + bundle.getBoolean(key) + "\n");
            } else {
                sb.append(key.trim() + " : " + bundle.getString(key) + "\n");
            }
        }
        return sb.toString();
    }
}
