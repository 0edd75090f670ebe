/*
 * Passes a string between parts of the app by broadcast and hands it by reflection to a named
 * method on a registered activity. sendBroadcast limits the intent to this package and adds a
 * random token made once per process. The receiver built in registReceiver ignores any intent
 * without that token; otherwise it calls the activity's one-String method named funcName with the
 * DATA extra. Receivers are kept in a static map keyed by action name plus the activity's string
 * form, and unRegistReceiver uses that key to remove and unregister them.
 */
package com.dravolio.mujuren.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.log.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ReceiverUtil {
    public static final String RECEIVER_PHOTO_SELECTED = "RECEIVER_PHOTO_SELECTED";
    public static final String RECEIVER_VIDEO_SELECTED = "RECEIVER_VIDEO_SELECTED";
    public static final String RECEIVER_WX_LOGIN = "RECEIVER_WX_LOGIN";
    public static final String RECEIVER_WX_PAY = "RECEIVER_WX_PAY";
    public static final String RECEIVER_ALI_PAY = "RECEIVER_ALI_PAY";
    private static final Logger log = Logger.getLogger(ReceiverUtil.class);
    private static final Map<String, BroadcastReceiver> ReceiversMap = new HashMap<>();
    private static final String EXTRA_TOKEN = "TOKEN";
    /**
     * Made once when the class loads, so only broadcasts sent through sendBroadcast in this same
     * process pass the check in onReceive.
     */
    private static final String BROADCAST_TOKEN = UUID.randomUUID().toString();

    /**
     * 发送广播
     *
     * @param context
     * @param action
     * @param data
     */
    public static void sendBroadcast(BaseActivity context, String action, String data) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("DATA", data);
        intent.putExtra(EXTRA_TOKEN, BROADCAST_TOKEN);
        context.sendBroadcast(intent);
    }

    /**
     * 取消广播
     *
     * @param activity
     * @param receverName
     */
    public static void unRegistReceiver(BaseActivity activity, String receverName) {
        // Does nothing when no receiver is recorded for this action and activity pair, so calling
        // it twice is harmless.
        if (activity != null && receverName != null && ReceiversMap.get(receverName + activity) != null) {
            activity.unregisterReceiver(ReceiversMap.remove(receverName + activity));
        }
    }

    /**
     * 注册广播
     *
     * @param receverName 广播名称
     * @param funcName    设置代理方法名称
     */
    public static void registReceiver(final BaseActivity activity, final String receverName, final String funcName) {
        BroadcastReceiver recevier = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (activity != null && funcName != null
                            && BROADCAST_TOKEN.equals(intent.getStringExtra(EXTRA_TOKEN))) {
                        log.error("\u3010\u63a5\u6536\u5230\u5e7f\u64ad\u540d\u79f0(" + receverName + ")\uff0c\u53c2\u6570: " + intent.getStringExtra("DATA") + "\u3011");
                        // getDeclaredMethod looks only at the activity's own runtime class, so the
                        // target method must be declared there, not inherited, and take one
                        // String. A missing method or an exception thrown inside it is caught and
                        // logged below.
                        Method action = activity.getClass().getDeclaredMethod(funcName, new Class[]{String.class});
                        action.invoke(activity, new Object[]{intent.getStringExtra("DATA")});
                    }
                } catch (Exception ex) {
                    log.error("\u3010\u63a5\u6536\u5230\u5e7f\u64ad\u540d\u79f0(" + receverName + ")\uff0c\u53cd\u5c04\u65b9\u6cd5\u5f02\u5e38: " + ex.toString() + "\u3011");
                }
            }
        };
        activity.registerReceiver(recevier, new IntentFilter(receverName));
        // Keyed by action name and activity, so each activity unregisters its own receiver.
        ReceiversMap.put(receverName + activity, recevier);
    }
}
