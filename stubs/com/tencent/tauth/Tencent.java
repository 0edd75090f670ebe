/* Stand-in for the Tencent QQ SDK (not served by any registry; QQ is a host app, not rebuilt): hands
 * the share's title, summary and targetUrl to the QQ app as a text intent. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    /** Qzone shares go through the QQ app too. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    private static void share(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mobileqq")
                .putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
                .putExtra(Intent.EXTRA_TEXT, params.getString("summary", "") + "\n" + params.getString("targetUrl", ""));
        try {
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                throw new ActivityNotFoundException("QQ is not installed");
            }
            activity.startActivity(intent);
            listener.onComplete(intent);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(e.getMessage()));
        }
    }
}
