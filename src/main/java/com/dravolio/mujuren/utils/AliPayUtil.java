/*
 * Runs an Alipay payment on a new worker thread, because PayTask.payV2 blocks and must not run on
 * the main thread. The returned "resultStatus" is then posted to the UI thread and handed to
 * ReceiverUtil.sendBroadcast. The callback script is stored in a static field that each call
 * overwrites.
 */
package com.dravolio.mujuren.utils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.dravolio.mujuren.WebApplication;
import com.dravolio.mujuren.activity.base.BaseActivity;

import java.util.Map;

public class AliPayUtil {
    public static boolean IsSandBox = false;
    public static String PayCallbackJs;

    public static void pay(final BaseActivity activity, final String orderInfo, String callbackJs) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // Within this class sandbox mode is only ever switched on, never back off.
                if (IsSandBox) {
                    EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                }
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                payDone(activity, result.get("resultStatus"));
            }
        };

        PayCallbackJs = callbackJs;
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    private static void payDone(final BaseActivity activity, final String resultStatus) {
        WebApplication.UIThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ReceiverUtil.sendBroadcast(activity, ReceiverUtil.RECEIVER_ALI_PAY, resultStatus);
            }
        });
    }
}
