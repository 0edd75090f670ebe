/*
 * Runs the video-picking flow: it starts a camera recording or an album pick, then broadcasts the
 * resulting file path. The start methods record the request kind, and the camera output path, in
 * static fields that callbackFromAction reads back. So only one pick may be in flight at a time,
 * and the start call must come before the callback. Nothing is recompressed or cropped, and the
 * broadcast carries the recorded or picked file itself.
 */
package com.dravolio.mujuren.utils.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.log.Logger;
import com.dravolio.mujuren.utils.ReceiverUtil;
import com.dravolio.mujuren.utils.ResourceUtil;

import java.io.File;
import java.util.Date;

public class VideoUtils {

    private static final Logger log = Logger.getLogger(VideoUtils.class);

    public static String VideoCallbackJs = null;
    public static String TokenId = null;
    public static String Host = null;

    private static String CAMERA_VIDEO_PATH = null;

    public static int REQ_CODE_CAMERA_VIDEO = 4330;
    public static int REQ_CODE_ALBUM_VIDEO = 4331;
    /**
     * Kind of the last started request; this value, not the returned request code, picks the
     * branch in getFileFromAction.
     */
    private static int REQ_CODE_CURRENT;

    public static void getVideoFromCamera(BaseActivity activity) {
        REQ_CODE_CURRENT = REQ_CODE_CAMERA_VIDEO;
        CAMERA_VIDEO_PATH = ResourceUtil.getTempDirectory(activity) + getTimestampName(".mp4");
        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The recorder writes to this path through EXTRA_OUTPUT, so a camera result needs nothing
        // from the result intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ResourceUtil.getUriFromFile(activity, new File(CAMERA_VIDEO_PATH)));
        activity.startActivityForResult(cameraIntent, REQ_CODE_CAMERA_VIDEO);
    }

    public static void getVideoFromAlbum(BaseActivity activity) {
        Intent localIntent = new Intent(Intent.ACTION_PICK);
        localIntent.setType("video/*");
        REQ_CODE_CURRENT = REQ_CODE_ALBUM_VIDEO;
        activity.startActivityForResult(localIntent, REQ_CODE_ALBUM_VIDEO);
    }

    /**
     * Only a RESULT_OK that resolves to a file sends RECEIVER_VIDEO_SELECTED; a cancel or an
     * unresolved Uri sends nothing.
     */
    public static void callbackFromAction(BaseActivity activity, Intent data, int resultCode) {
        File file = getFileFromAction(activity, resultCode, data);
        if (file != null) {
            ReceiverUtil.sendBroadcast(activity, ReceiverUtil.RECEIVER_VIDEO_SELECTED, file.getAbsolutePath());
        }
    }

    private static File getFileFromAction(BaseActivity activity, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (REQ_CODE_CURRENT == REQ_CODE_CAMERA_VIDEO){
                return getFileFromCameraUri(activity);
            }
            if(REQ_CODE_CURRENT == REQ_CODE_ALBUM_VIDEO && data != null && data.getData() != null) {
                return getFileFromAlbumUri(activity, data.getData());
            }
        }
        return null;
    }

    private static File getFileFromCameraUri(Context context) {
        // Returns the expected output path without checking that the file exists or is complete.
        if (!TextUtils.isEmpty(CAMERA_VIDEO_PATH)) {
            return new File(CAMERA_VIDEO_PATH);
        }
        return null;
    }

    /**
     * A "content" Uri is resolved through the video DATA column; without a row or a path it gives
     * null. The original file is returned, not a copy.
     */
    private static File getFileFromAlbumUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri with no scheme, or with the "file" scheme, is used as a plain path.
        if (uri.getScheme() == null) {
            return new File(uri.getPath());
        } else if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        } else if ("content".equals(uri.getScheme())) {
            String[] filePathColumn = { MediaStore.Video.Media.DATA };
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
            return new File(picturePath);
        }
        return null;
    }

    private static String getTimestampName(String type) {
        // Names look like "/<millis>.mp4", with a leading slash so they can be appended to the
        // temp directory path.
        return "/"+(new Date()).getTime() + type;
    }
}
