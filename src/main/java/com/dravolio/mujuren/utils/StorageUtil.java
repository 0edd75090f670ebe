/*
 * Saves and reads string values in one private shared-preferences file named APP_DATA; every
 * spName is a key in that single file.
 */
package com.dravolio.mujuren.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageUtil {
    public static final String KEY_NEW_FEATURE_VERSION = "KEY_NEW_FEATURE_VERSION";
    public static final String KEY_NEW_LAUNCH_IMAGE = "KEY_NEW_LAUNCH_IMAGE";

    /**
     * 设置字符串
     *
     * @param con
     * @param spName
     * @param value
     */
    public static void setString(Context con, String spName, String value) {
        SharedPreferences.Editor editor = getSharePreferences(con).edit();
        editor.putString(spName, value);
        // commit writes synchronously before it returns, so a following getString sees the new
        // value.
        editor.commit();
    }

    /**
     * 获取字符串
     *
     * @param con
     * @param spName
     * @return
     */
    public static String getString(Context con, String spName) {
        // Returns an empty string when the key has never been set.
        return getSharePreferences(con).getString(spName, "");
    }

    private static SharedPreferences getSharePreferences(Context con) {
        return con.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
    }
}
