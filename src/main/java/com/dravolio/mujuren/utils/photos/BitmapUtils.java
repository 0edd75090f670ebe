package com.dravolio.mujuren.utils.photos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /** 上传图片最长边的像素上限 */
    private static final int MAX_SIDE = 1280;

    /**
     * Decodes the image scaled down by a power of two until its longest side is at most MAX_SIDE.
     * For example, 4000x3000 is decoded at 1/4, as 1000x750. Returns null when the file is no
     * image.
     */
    public static Bitmap compressBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只读取图片尺寸，不加载像素
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longestSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longestSide > MAX_SIDE * sampleSize) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
