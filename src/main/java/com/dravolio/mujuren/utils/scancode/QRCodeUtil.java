/*
 * Reads codes from bitmaps and writes QR codes to JPEG files, using ZXing. Camera scanning is
 * handed to ScanViewActivity. Reading from a drawable or bitmap goes through BitmapLuminanceSource
 * and a MultiFormatReader limited to three formats. Writing encodes text into a bit matrix, paints
 * it black on white, optionally centres a logo with addLogo, saves the image and returns its path.
 */
package com.dravolio.mujuren.utils.scancode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.utils.ResourceUtil;
import com.dravolio.mujuren.utils.jsaction.JsActionBean;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class QRCodeUtil {

    /**
     * Opens ScanViewActivity for a result; the scanned text comes back to the caller's
     * onActivityResult under SCANVIEW_RESULT_KEY, with request code SCANVIEW_REQUEST_CODE.
     */
    public static void scanQRCode(BaseActivity activity, JsActionBean actionBean) {
        ScanViewActivity.Jump(activity, actionBean, ScanViewActivity.SCANVIEW_REQUEST_CODE);
    }

    public static String extractQRDrawable(Context context, int resId) {
        // A resource that does not decode to a bitmap gives null, and extractQRBitmap then returns
        // null.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return extractQRBitmap(context,bitmap);
    }

    /**
     * Returns the decoded text, or null when the bitmap is null or when no Codabar, QR or Data
     * Matrix code is found.
     */
    public static String extractQRBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>(2);
        Vector<BarcodeFormat> decodeFormats = new Vector<>();
        decodeFormats.add(BarcodeFormat.CODABAR);
        decodeFormats.add(BarcodeFormat.QR_CODE);
        decodeFormats.add(BarcodeFormat.DATA_MATRIX);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        multiFormatReader.setHints(hints);
        try {
            LuminanceSource source = new BitmapLuminanceSource(bitmap);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            return multiFormatReader.decodeWithState(binaryBitmap).getText();
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getQrCode(BaseActivity activity, String content, Bitmap logo, String savePath) {
        // The size is fixed at 400 by 400 pixels; returns the saved JPEG's path, or null for empty
        // content or any failure.
        return createQRImage(activity, content, logo, 400, 400, savePath);
    }

    private static String createQRImage(Context context, String content, Bitmap logo, int qrWidth, int qrHeight, String savePath) {
        try {
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            // 配置参数
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 设置二维码容错率(纠错级别)
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //设置二维码四周边界白色空间的宽度，
            hints.put(EncodeHintType.MARGIN, 2);
            // 生成二维码矩阵信息
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
            // Pixels are stored row by row: pixel (x, y) goes to index y * qrWidth + x, so (3, 2)
            // in a 400-wide image is index 803. Set modules become black and all others white.
            int[] pixels = new int[qrWidth*qrHeight];
            for (int y = 0; y < qrHeight; y++){
                for (int x = 0; x < qrWidth; x++){
                    if (bitMatrix.get(x, y)){
                        pixels[y * qrWidth + x] = Color.BLACK;
                    } else {
                        pixels[y * qrWidth + x] = Color.WHITE;
                    }
                }
            }
            // 生成二维码图片
            Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
            //加载logo
            if (logo != null) {
                bitmap = addLogo(bitmap, logo);
            }

            // 保存二维码的路径
            String filePath;
            // An empty savePath falls back to the temp directory; the file name is the current
            // time in milliseconds plus ".jpg".
            if(!TextUtils.isEmpty(savePath)) {
                filePath = savePath + "/" +  (System.currentTimeMillis()) + ".jpg";
            } else {
                filePath = ResourceUtil.getTempDirectory(context) + "/" +  (System.currentTimeMillis()) + ".jpg";
            }

            // Any exception here or above, including a failed write, is caught below and turns
            // into a null result.
            FileOutputStream out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100, out);
            out.close();
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //logo 占二维码的 1/5
    private static Bitmap addLogo(Bitmap qrBmp, Bitmap logoBmp) {
        if (qrBmp == null) {
            return null;
        }
        if (logoBmp == null) {
            return qrBmp;
        }

        int qrBmpWidth = qrBmp.getWidth();
        int qrBmpHeight = qrBmp.getHeight();
        int logoBmpWidth = logoBmp.getWidth();
        int logoBmpHeight = logoBmp.getHeight();
        // A zero-sized code gives null, while a zero-sized logo leaves the code unchanged.
        if(qrBmpWidth == 0 || qrBmpHeight == 0) {
            return null;
        }
        if(logoBmpWidth == 0 || logoBmpHeight == 0) {
            return qrBmp;
        }

        // Sets the scale so the logo's width becomes a fifth of the code's. A 100-px logo on a
        // 400-px code gives 400 / 5 / 100 = 0.8, so the logo is drawn 80 px wide.
        float scale = 1.0f * qrBmpWidth / 5 / logoBmpWidth;
        Bitmap bmp = Bitmap.createBitmap(qrBmpWidth, qrBmpHeight, Bitmap.Config.ARGB_8888);

        try {
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(qrBmp, 0, 0, null);

            //居中位置放置logo
            canvas.scale(scale , scale,  qrBmpWidth / 2, qrBmpHeight / 2);

            // The logo is drawn at unscaled coordinates 150 to 250. Because the scale is taken
            // about the centre 200, it lands at 160 to 240, still centred.
            canvas.drawBitmap(logoBmp, (qrBmpWidth - logoBmpWidth)/2, (qrBmpHeight - logoBmpHeight) / 2, null);

            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bmp = null;
            e.getStackTrace();
        }
        return bmp;
    }

    /**
     * 适配qrcode库 获取灰度数据
     */
    private static class BitmapLuminanceSource extends LuminanceSource {
        /**
         * Holds one byte per pixel, row by row, width times height long.
         */
        private byte bitmapPixels[];

        protected BitmapLuminanceSource(Bitmap bitmap) {
            super(bitmap.getWidth(), bitmap.getHeight());
            // 首先，要取得该图片的像素数组内容
            int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
            this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());
            // 将int数组转换为byte数组，也就是取像素值中蓝色值部分作为辨析
            for (int i = 0; i < data.length; i++) {
                // The cast keeps the lowest byte of each ARGB int, which is the blue channel; for
                // a black-and-white image that still separates dark from light.
                this.bitmapPixels[i] = (byte) data[i];
            }
        }

        /**
         * Returns the internal array itself, not a copy.
         */
        @Override
        public byte[] getMatrix() {
            // 返回我们生成好的像素数据
            return bitmapPixels;
        }

        /**
         * Copies row y into the given array, which must be non-null and at least width long; the
         * offset y * width follows the row-by-row layout.
         */
        @Override
        public byte[] getRow(int y, byte[] row) {
            // 这里要得到指定行的像素数据
            System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
            return row;
        }
    }
}
