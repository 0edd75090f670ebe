package com.dravolio.mujuren;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.dravolio.mujuren.activity.IndexActivity;
import com.dravolio.mujuren.activity.base.BaseActivity;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/** What the tests do as the page and the host: open the home screen, call Native.call, read the JS callback. */
public final class Pages {

    private Pages() {
    }

    /** The home screen as LaunchActivity opens it. */
    public static IndexActivity home() {
        // FileProvider keeps the folders of the first test's app in a static map.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        return Robolectric.buildActivity(IndexActivity.class).setup().get();
    }

    /** The page's script calling Native.call(json) on the screen's AppWebView. */
    public static void call(BaseActivity activity, String action, String callback, String params) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("ActionName", action);
        json.addProperty("Callback", callback);
        json.addProperty("Params", params);
        callRaw(activity, json.toString());
    }

    public static void callRaw(BaseActivity activity, String json) throws Exception {
        Object bridge = shadowOf(activity.getWebview()).getJavascriptInterface("Native");
        Method call = bridge.getClass().getMethod("call", String.class);
        call.setAccessible(true);
        call.invoke(bridge, json);
    }

    /** The last script the page's WebView loaded, once the main looper has run what is due. */
    public static String lastJs(BaseActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getWebview()).getLastLoadedUrl();
    }
}
