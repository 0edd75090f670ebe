package com.dravolio.mujuren.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The app's folders. Downloads go to the external files folder, or the internal files folder when
 * there is no external storage. Temp files go to "temp" in the cache folder.
 */
public class ResourceUtil {

    /**
     * 获取文件下载目录
     *
     * @param context
     * @return
     */
    public static String getSDCardFileDirectory(Context context) {
        File directory = context.getExternalFilesDir(null);
        if (directory == null) {
            directory = context.getFilesDir();
        }
        return directory.getAbsolutePath();
    }

    /**
     * 获取临时文件目录，不存在时创建
     *
     * @param context
     * @return The path without a trailing slash, so callers append "/name".
     */
    public static String getTempDirectory(Context context) {
        File directory = new File(context.getCacheDir(), "temp");
        directory.mkdirs();
        return directory.getAbsolutePath();
    }

    /**
     * From API 24 a file:// Uri may not leave the app, so a content Uri of the manifest's
     * FileProvider is given.
     */
    public static Uri getUriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.dravolio.xft", file);
        }
        return Uri.fromFile(file);
    }
}
