/*
 * Hosts the main web page and turns native results into page callbacks. Results from the scanner,
 * camera, album and crop screens arrive in onActivityResult. Login, payment and picked-file
 * outcomes arrive as broadcasts that ReceiverUtil routes to the public on* methods. Scan, login
 * and payment data go straight to callbackToJs. Picked photo and video paths are uploaded first,
 * and the server's answer goes to the page instead. Receivers live from onCreate to onDestroy, so
 * a destroyed screen stops getting them.
 */
package com.dravolio.mujuren.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.utils.AliPayUtil;
import com.dravolio.mujuren.utils.ReceiverUtil;
import com.dravolio.mujuren.utils.TencentUtil;
import com.dravolio.mujuren.utils.https.OkHttpApiCallback;
import com.dravolio.mujuren.utils.https.OkHttpApiManager;
import com.dravolio.mujuren.utils.photos.PhotoUtils;
import com.dravolio.mujuren.utils.photos.VideoUtils;
import com.dravolio.mujuren.utils.scancode.ScanViewActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用首页：加载H5应用，并把原生操作的结果回调给页面
 */
public class IndexActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWebView(OkHttpApiManager.HOST_URL, true);
        // ReceiverUtil invokes these methods by name through reflection, so they are declared
        // here and public.
        ReceiverUtil.registReceiver(this, ReceiverUtil.RECEIVER_PHOTO_SELECTED, "onPhotoSelected");
        ReceiverUtil.registReceiver(this, ReceiverUtil.RECEIVER_VIDEO_SELECTED, "onVideoSelected");
        ReceiverUtil.registReceiver(this, ReceiverUtil.RECEIVER_WX_LOGIN, "onWXLogin");
        ReceiverUtil.registReceiver(this, ReceiverUtil.RECEIVER_WX_PAY, "onWXPay");
        ReceiverUtil.registReceiver(this, ReceiverUtil.RECEIVER_ALI_PAY, "onAliPay");
    }

    @Override
    protected void onDestroy() {
        ReceiverUtil.unRegistReceiver(this, ReceiverUtil.RECEIVER_PHOTO_SELECTED);
        ReceiverUtil.unRegistReceiver(this, ReceiverUtil.RECEIVER_VIDEO_SELECTED);
        ReceiverUtil.unRegistReceiver(this, ReceiverUtil.RECEIVER_WX_LOGIN);
        ReceiverUtil.unRegistReceiver(this, ReceiverUtil.RECEIVER_WX_PAY);
        ReceiverUtil.unRegistReceiver(this, ReceiverUtil.RECEIVER_ALI_PAY);
        // Receivers are dropped before super.onDestroy runs; HomeTest checks that a broadcast sent
        // after destroy no longer reaches this screen's page.
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is by request code only; each util gets the raw resultCode and data and decides
        // itself whether a cancel or a missing file ends the flow, which HomeTest checks sends
        // nothing.
        if (requestCode == ScanViewActivity.SCANVIEW_REQUEST_CODE) {
            // A cancelled scan returns no data and calls nothing back.
            if (resultCode == RESULT_OK && data != null) {
                callbackToJs(data.getStringExtra(ScanViewActivity.SCANVIEW_CALLBACK_KEY), data.getStringExtra(ScanViewActivity.SCANVIEW_RESULT_KEY));
            }
        } else if (requestCode == PhotoUtils.REQ_CODE_CAMERA || requestCode == PhotoUtils.REQ_CODE_ALBUM) {
            // Camera and album share one handler; in HomeTest a camera photo with edit set goes on
            // to a crop screen, whose result returns under REQ_CODE_CROP.
            PhotoUtils.callbackFromAction(this, data, resultCode);
        } else if (requestCode == PhotoUtils.REQ_CODE_CROP) {
            PhotoUtils.callbackFromCrop(this, data, resultCode);
        } else if (requestCode == VideoUtils.REQ_CODE_CAMERA_VIDEO || requestCode == VideoUtils.REQ_CODE_ALBUM_VIDEO) {
            VideoUtils.callbackFromAction(this, data, resultCode);
        }
    }

    public void onPhotoSelected(String path) {
        // Host and TokenId are read from PhotoUtils' static fields at the moment the selection
        // arrives, not captured when the pick started.
        uploadFile(PhotoUtils.Host, PhotoUtils.TokenId, path, PhotoUtils.PhotoCallbackJs);
    }

    public void onVideoSelected(String path) {
        uploadFile(VideoUtils.Host, VideoUtils.TokenId, path, VideoUtils.VideoCallbackJs);
    }

    public void onWXLogin(String data) {
        callbackToJs(TencentUtil.LoginCallbackJs, data);
    }

    public void onWXPay(String errCode) {
        callbackToJs(TencentUtil.PayCallbackJs, errCode);
    }

    public void onAliPay(String resultStatus) {
        callbackToJs(AliPayUtil.PayCallbackJs, resultStatus);
    }

    /**
     * 上传文件到页面指定的Host，服务器的返回数据回调给JS
     */
    private void uploadFile(String host, String token, String path, final String callbackJs) {
        Map<String, String> params = new HashMap<>(1);
        params.put("token", token);
        // The file at path is sent with a token form field; in HomeTest the multipart body carries
        // parts named token and file.
        OkHttpApiManager.postRequest(this, host, params, path, new OkHttpApiCallback() {
            @Override
            public void callback(String code, String msg, String data) {
                // code and msg are ignored: on success the page gets the server's body, and on an
                // error status it gets whatever data the callback carries, an empty string in
                // HomeTest.
                callbackToJs(callbackJs, data);
            }
        });
    }
}
