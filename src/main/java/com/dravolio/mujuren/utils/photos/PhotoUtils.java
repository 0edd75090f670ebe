/*
 * Runs the image-picking flow: it starts a camera capture or an album pick, optionally runs a
 * square crop, and broadcasts the path of a recompressed JPEG in the temp directory. The start
 * methods store the request kind, the edit flag and the output paths in static fields, and the
 * result callbacks read them back. So only one pick may be in flight at a time, and a start call
 * must come before its callback. callbackFromAction turns a camera or album result into a file
 * through saveTempImage, then hands it to cropImage or broadcasts it; callbackFromCrop
 * recompresses the crop output and broadcasts that.
 */
package com.dravolio.mujuren.utils.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.log.Logger;
import com.dravolio.mujuren.utils.ReceiverUtil;
import com.dravolio.mujuren.utils.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class PhotoUtils {
    private static final Logger log = Logger.getLogger(PhotoUtils.class);

    public static String PhotoCallbackJs = null;
    public static String TokenId = null;
    public static String Host = null;

    /**
     * When true, a picked image goes through cropImage before it is broadcast; each start method
     * sets it and callbackFromAction reads it.
     */
    private static boolean EDITTING_IMAGE = false;
    private static String CAMERA_PHOTO_PATH = null;
    private static String CROP_PHOTO_PATH = null;

    public static int REQ_CODE_CAMERA = 4320;
    public static int REQ_CODE_ALBUM = 4321;
    public static int REQ_CODE_CROP = 4322;

    /**
     * Kind of the last started request; getFileFromAction branches on this, not on the request
     * code the result came back with.
     */
    private static int REQ_CODE_CURRENT;

    public static void getPhotoFromCamera(BaseActivity activity, boolean isEdit) {
        EDITTING_IMAGE = isEdit;
        REQ_CODE_CURRENT = REQ_CODE_CAMERA;
        // The camera writes its picture to this path through EXTRA_OUTPUT, so a camera result's
        // intent data is never read; getFileFromCameraUri opens this path later.
        CAMERA_PHOTO_PATH = ResourceUtil.getTempDirectory(activity) + getTimestampName(".jpg");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ResourceUtil.getUriFromFile(activity, new File(CAMERA_PHOTO_PATH)));
        activity.startActivityForResult(cameraIntent, REQ_CODE_CAMERA);
    }

    public static void getPhotoFromAlbum(BaseActivity activity, boolean isEdit) {
        Intent localIntent = new Intent(Intent.ACTION_PICK);
        localIntent.setType("image/*");
        REQ_CODE_CURRENT = REQ_CODE_ALBUM;
        EDITTING_IMAGE = isEdit;
        activity.startActivityForResult(localIntent, REQ_CODE_ALBUM);
    }

    public static void cropImage(BaseActivity activity, File file) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri uri = ResourceUtil.getUriFromFile(activity, file);

        // From Android N on, the crop app needs explicit read and write grants on the Uri of the
        // file being cropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // The crop app writes here, and callbackFromCrop reads this path back instead of anything
        // in the result intent.
        CROP_PHOTO_PATH = ResourceUtil.getTempDirectory(activity) + getTimestampName(".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CROP_PHOTO_PATH)));
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);//发送裁剪信号
        intent.putExtra("aspectX", 1);//X方向上的比例
        intent.putExtra("aspectY", 1);//Y方向上的比例
        intent.putExtra("outputX", 800);//裁剪区的宽
        intent.putExtra("outputY", 800);
        intent.putExtra("return-data", false);//是否返回数据
        activity.startActivityForResult(intent, REQ_CODE_CROP);
    }

    /**
     * Takes the result of a camera or album request started here. A null file (a cancel, a failed
     * decode or a missing path) ends the flow with no broadcast. With the edit flag, the
     * compressed copy is cropped and the broadcast waits for callbackFromCrop.
     */
    public static void callbackFromAction(BaseActivity activity, Intent data, int resultCode) {
        File file = getFileFromAction(activity, resultCode, data);
        if (EDITTING_IMAGE && file != null) {
            cropImage(activity, file);
        } else if (file != null) {
            ReceiverUtil.sendBroadcast(activity, ReceiverUtil.RECEIVER_PHOTO_SELECTED, file.getAbsolutePath());
        }
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled crop, broadcasts nothing; the data
     * intent is not used.
     */
    public static void callbackFromCrop(BaseActivity activity, Intent data, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            File file = getFileFromCropUri(activity);
            if (file != null) {
                ReceiverUtil.sendBroadcast(activity, ReceiverUtil.RECEIVER_PHOTO_SELECTED, file.getAbsolutePath());
            }
        }
    }

    private static File getFileFromAction(BaseActivity activity, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (REQ_CODE_CURRENT == REQ_CODE_CAMERA) {
                return getFileFromCameraUri(activity);
            }
            // An album result with no data Uri gives null, the same as a cancelled pick.
            if (REQ_CODE_CURRENT == REQ_CODE_ALBUM && data != null && data.getData() != null) {
                return getFileFromAlbumUri(activity, data.getData());
            }
        }
        return null;
    }

    private static File getFileFromCropUri(Context context) {
        if (CROP_PHOTO_PATH != null) {
            return saveTempImage(context, new File(CROP_PHOTO_PATH));
        }
        return null;
    }

    private static File getFileFromCameraUri(Context context) {
        if (CAMERA_PHOTO_PATH != null) {
            return saveTempImage(context, new File(CAMERA_PHOTO_PATH));
        }
        return null;
    }

    /**
     * A null or "file" scheme is taken as a plain path. A "content" Uri is resolved to a path
     * through the DATA column; without a row or a path it gives null. Any other scheme gives null.
     */
    private static File getFileFromAlbumUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null) {
            return saveTempImage(context, new File(uri.getPath()));
        } else if ("file".equals(uri.getScheme())) {
            return saveTempImage(context, new File(uri.getPath()));
        } else if ("content".equals(uri.getScheme())) {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            String picturePath = null;
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (TextUtils.isEmpty(picturePath)) {
                return null;
            }
            // The picked file itself is left unchanged; the caller gets a recompressed copy in the
            // temp directory.
            return saveTempImage(context, new File(picturePath));
        }
        return null;
    }

    /**
     * Decodes the file through BitmapUtils.compressBitmap and re-encodes it as JPEG under a new
     * timestamp name. A null decode or an IOException gives null, and the bitmap is recycled both
     * on success and on IOException.
     */
    private static File saveTempImage(Context context, File file) {
        Bitmap b = BitmapUtils.compressBitmap(file.getAbsolutePath());
        if (b == null) {
            return null;
        }
        int quality = 90;
        // Quality drops for sources over about a megabyte, and the byte count uses integer
        // division. A 1,500,000-byte file gives 1500 > 1000 and quality 60, while 1,000,999 bytes
        // gives 1000 and keeps quality 90.
        if (file.length() / 1000 > 1000) {
            quality = 60;
        }
        String filePath = null;
        try {
            filePath = ResourceUtil.getTempDirectory(context) + getTimestampName(".jpg");
            FileOutputStream out = new FileOutputStream(new File(filePath));
            b.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            b.recycle();
            return new File(filePath);
        } catch (IOException e) {
            log.error(e.getMessage());
            b.recycle();
            return null;
        }
    }

    /**
     * Works like the File overload but takes an already decoded bitmap and always uses quality
     * 100; the bitmap is recycled, so callers must not use it after the call.
     */
    private static File saveTempImage(Context context, Bitmap b) {
        if (b == null) {
            return  null;
        }
        int quality = 100;
        String filePath = null;
        try {
            filePath = ResourceUtil.getTempDirectory(context) + getTimestampName(".jpg");
            FileOutputStream out = new FileOutputStream(new File(filePath));
            b.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            b.recycle();
            return new File(filePath);
        } catch (IOException e) {
            log.error(e.getMessage());
            b.recycle();
            return null;
        }
    }

    /**
     * Gives a name such as "/<millis>.jpg"; the leading slash lets callers append it straight to
     * the temp directory path.
     */
    private static String getTimestampName(String type) {
        return "/"+(new Date()).getTime() + type;
    }
}
