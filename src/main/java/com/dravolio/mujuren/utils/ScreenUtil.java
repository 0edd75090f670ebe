package com.dravolio.mujuren.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import com.dravolio.mujuren.WebApplication;
import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenUtil {
    private static final Logger log = Logger.getLogger(ScreenUtil.class);

    /**
     * 截取View保存为图片，并把图片路径回调给JS
     *
     * JS calls arrive off the UI thread, so the view is drawn on it. The JPEG goes to the download
     * folder as "/<epoch millis>.jpg". Nothing is called back when the file cannot be written.
     */
    public static void saveViewAsImage(final BaseActivity activity, final View view, final String callback) {
        WebApplication.UIThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                int width = view.getWidth();
                int height = view.getHeight();
                // A view not laid out yet is laid out to the screen's size.
                if (width == 0 || height == 0) {
                    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                    width = metrics.widthPixels;
                    height = metrics.heightPixels;
                    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                    view.layout(0, 0, width, height);
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // JPEG has no transparency, so the background is white rather than black.
                canvas.drawColor(Color.WHITE);
                view.draw(canvas);
                String filePath = ResourceUtil.getSDCardFileDirectory(activity) + "/" + System.currentTimeMillis() + ".jpg";
                try (FileOutputStream out = new FileOutputStream(filePath)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (IOException e) {
                    log.error(e);
                    return;
                } finally {
                    bitmap.recycle();
                }
                activity.callbackToJs(callback, filePath);
            }
        });
    }
}
