/*
 * Runs requests from page script as native Android actions for one BaseActivity. A JSON string is
 * parsed into a JsActionBean, and its action name is looked up by reflection as a public method
 * taking a JsActionBean, which is then invoked. Handlers parse Params with Gson into a string map,
 * call a helper utility or start an Intent, and return results by passing the bean's callback name
 * to the activity or helper. An exception from parsing, lookup or a handler ends in an error toast
 * rather than propagating.
 */
package com.dravolio.mujuren.utils.jsaction;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.component.dialog.AppToast;
import com.dravolio.mujuren.job.thread.DownloadJob;
import com.dravolio.mujuren.utils.AliPayUtil;
import com.dravolio.mujuren.utils.AppInfoUtil;
import com.dravolio.mujuren.utils.LocationUtil;
import com.dravolio.mujuren.utils.ScreenUtil;
import com.dravolio.mujuren.utils.TencentUtil;
import com.dravolio.mujuren.utils.photos.PhotoUtils;
import com.dravolio.mujuren.utils.photos.VideoUtils;
import com.dravolio.mujuren.utils.scancode.QRCodeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 继承JS公共接口，实现JS调用的方法
 *
 */
public class JsActionServiceImpl implements JsActionService {
    /**
     * Every handler uses this activity for context, intents, UI feedback and callbacks to script.
     */
    private BaseActivity activity;

    public JsActionServiceImpl(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 提供给JS直接调用
     *
     * @param json
     */
    @Override
    public void action(String json) {
        try {
            System.out.println("【==== JS传来的方法 ====】" + json);
            // Gson maps keys to field names exactly as written; malformed JSON throws and is
            // reported together with the raw text.
            JsActionBean bean = new Gson().fromJson(json, new TypeToken<JsActionBean>() {
            }.getType());
            this.action(bean);
        } catch (Exception e) {
            e.printStackTrace();
            AppToast.showError(activity, "数据异常: " + json);
        }
    }

    /**
     * JS传递方法给Native，Native使用反射调用JS的方法
     *
     * @param bean
     */
    @Override
    public void action(JsActionBean bean) {
        try {
            //反射出传递过来的方法，在JS调用native方法的时候封装好Callback
            this.getClass().getMethod(bean.getActionName(), JsActionBean.class).invoke(this, bean);
        } catch (Exception e) {
            e.printStackTrace();
            AppToast.showError(activity, "找不到方法: " + bean.getActionName());
        }
    }

    @Override
    public void exitApp(JsActionBean bean) {
        activity.getHLApplication().getActivityManager().exitApp(activity);
    }

    @Override
    public void getJPushRegId(JsActionBean bean) {
        //获取注册ID
        String RegistrationID = JPushInterface.getRegistrationID(activity.getApplicationContext());
        // The registration ID is passed to the script callback as is, with no JSON wrapping.
        activity.callbackToJs(bean.getCallback(), RegistrationID);
    }

    @Override
    public void getLocation(final JsActionBean bean) {
        //定位和地址
        LocationUtil.startLocating(activity, new LocationUtil.LocationUtilsLocatedListener() {
            @Override
            public void onLocated(Map<String, String> mapLocation) {
                // The IP address is added to the map from LocationUtil before it is serialized, so
                // the script receives one JSON object holding both.
                mapLocation.put("IP", AppInfoUtil.getIPAddress(activity));
                activity.callbackToJs(bean.getCallback(), new Gson().toJson(mapLocation));
            }
        });
    }

    @Override
    public void openMap(JsActionBean bean) throws Exception {
        //打开地图
        Map<String, String> locationObj = new Gson().fromJson(bean.getParams(), new TypeToken<Map<String, String>>() {
        }.getType());
        // Coordinates arrive as strings, e.g. {"longitude":"116.4","latitude":"39.9"}; a missing
        // or non-numeric value throws, which the dispatcher turns into a toast.
        double longitude = Double.parseDouble(locationObj.get("longitude"));
        double latitude = Double.parseDouble(locationObj.get("latitude"));
        LocationUtil.openNativeMap(activity, longitude, latitude, locationObj.get("title"));
    }

    @Override
    public void openLink(JsActionBean bean) throws Exception {
        //打开浏览器
        Map<String, String> obj = new Gson().fromJson(bean.getParams(), new TypeToken<Map<String, String>>() {
        }.getType());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri url = Uri.parse(obj.get("url"));//URL
        intent.setData(url);
        activity.startActivity(intent);
    }

    @Override
    public void openAppNative(JsActionBean bean) throws Exception {
        //打开其它原生应用
        Map<String, String> openAppNativeObj = new Gson().fromJson(bean.getParams(), new TypeToken<Map<String, String>>() {
        }.getType());
        String schemaUrl = openAppNativeObj.get("schemaUrl");
        String androidDownloadUrl = openAppNativeObj.get("androidDownloadUrl");

        //检查是否安装应用，如果没有安装，则跳转市场下载
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemaUrl));
        // When no activity can handle the scheme URL, the download URL is opened instead; only the
        // installed-app branch adds FLAG_ACTIVITY_NEW_TASK.
        if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidDownloadUrl));
            activity.startActivity(intent);
        } else {
            //打开应用
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    @Override
    public void scanQRCode(JsActionBean bean) throws Exception {
        //扫码
        QRCodeUtil.scanQRCode(activity,bean);
    }

    @Override
    public void saveScreen(JsActionBean bean) throws Exception {
        //截屏保存
        ScreenUtil.saveViewAsImage(activity, activity.getWebview(), bean.getCallback());
    }

    @Override
    public void downloadFile(JsActionBean bean) throws Exception {
        //下载文件
        final Map<String, String> downloadFileObj = new Gson().fromJson(bean.getParams(), new TypeToken<Map<String, String>>() {
        }.getType());
        final String fileName = downloadFileObj.get("name");
        final String downloadUrl = downloadFileObj.get("url");

        // The download runs on a new plain thread so the caller returns at once; no reference to
        // the thread is kept.
        Thread downloadThread = new Thread(new DownloadJob(activity, downloadUrl, fileName));
        downloadThread.start();
    }

    @Override
    public void uploadPhoto(JsActionBean bean) throws Exception {
        //拍照
        Map<String, String> pickPhotoObj = new Gson().fromJson(bean.getParams(), new TypeToken<Map<String, String>>() {
        }.getType());

        String pickType = pickPhotoObj.get("type");
        String edit = pickPhotoObj.get("edit");

        // Upload host, token and callback are stored in static fields of PhotoUtils before the
        // picker starts; a later call overwrites them.
        PhotoUtils.Host = pickPhotoObj.get("host");                                            //主题Host
        PhotoUtils.TokenId = pickPhotoObj.get("token");                                        //Token,上传接口需要
        PhotoUtils.PhotoCallbackJs = bean.getCallback();                                       //JS回调方法

        // A missing type means album; matching ignores case, and any value other than CAMERA or
        // ALBUM starts nothing. Editing is on only when edit equals TRUE, ignoring case.
        if (TextUtils.isEmpty(pickType)) {
            pickType = "ALBUM";
        }
        if ("CAMERA".equals(pickType.toUpperCase())) {
            PhotoUtils.getPhotoFromCamera(activity, "TRUE".equalsIgnoreCase(edit));
        } else if ("ALBUM".equals(pickType.toUpperCase())) {
            PhotoUtils.getPhotoFromAlbum(activity, "TRUE".equalsIgnoreCase(edit));
        }
    }

    @Override
    public void uploadVideo(JsActionBean bean) throws Exception {
        //录像、上传视频
        Map<String, String> videoObj = new Gson().fromJson(bean.getParams(), new TypeToken<Map<String, String>>() {
        }.getType());

        String videoType = videoObj.get("type");

        // Same static-field handoff as uploadPhoto, here to VideoUtils.
        VideoUtils.Host = videoObj.get("host");                                            //主题Host
        VideoUtils.TokenId = videoObj.get("token");                                        //Token,上传接口需要
        VideoUtils.VideoCallbackJs = bean.getCallback();                                   //JS回调方法

        // Defaults to ALBUM as in uploadPhoto; unrecognized types start nothing.
        if (TextUtils.isEmpty(videoType)) {
            videoType = "ALBUM";
        }
        if ("CAMERA".equals(videoType.toUpperCase())) {
            VideoUtils.getVideoFromCamera(activity);
        } else if ("ALBUM".equals(videoType.toUpperCase())) {
            VideoUtils.getVideoFromAlbum(activity);
        }
    }

    @Override
    public void aliPay(JsActionBean bean) throws Exception {
        //支付宝支付
        Map<String, String> aliPayObj = new Gson().fromJson(bean.getParams(), new TypeToken<Map<String, String>>() {
        }.getType());
        // The order string is read from the key entry and passed along unchanged.
        String orderInfoStr = aliPayObj.get("key");
        AliPayUtil.pay(activity, orderInfoStr, bean.getCallback());
    }

    @Override
    public void wechatPay(JsActionBean bean) throws Exception {
        //微信支付
        Map<String, String> wechatPayObj = new Gson().fromJson(bean.getParams(), new TypeToken<Map<String, String>>() {
        }.getType());
        // The full parameter map is passed on, not selected fields.
        TencentUtil.WXPay(activity, wechatPayObj, bean.getCallback());
    }

    @Override
    public void wechatLogin(JsActionBean bean) throws Exception {
        //微信登陆
        TencentUtil.WXLogin(activity, bean.getCallback());
    }

    @Override
    public void wechatShare(JsActionBean bean) throws Exception {
        //微信分享
        Map<String, String> wechatShareObj = new Gson().fromJson(bean.getParams(), new TypeToken<Map<String, String>>() {
        }.getType());
        String title = wechatShareObj.get("title");
        String desc = wechatShareObj.get("desc");
        String url = wechatShareObj.get("url");

        // type is required: a missing one throws on toUpperCase and ends in the dispatcher's
        // toast. SESSION selects SHARE_TYPE_SESSIONS, MOMENTS selects SHARE_TYPE_TIMELINE, and any
        // other value shares nothing.
        if ("SESSION".equals(wechatShareObj.get("type").toUpperCase())) {       //分享到微信会话
            TencentUtil.WXShare(activity, TencentUtil.SHARE_TYPE_SESSIONS, title, desc, url);
        } else if ("MOMENTS".equals(wechatShareObj.get("type").toUpperCase())) {//分享到微信朋友圈
            TencentUtil.WXShare(activity, TencentUtil.SHARE_TYPE_TIMELINE, title, desc, url);
        }
    }

    @Override
    public void qqShare(JsActionBean bean) throws Exception {
        //QQ分享
        Map<String, String> qqShareObj = new Gson().fromJson(bean.getParams(), new TypeToken<Map<String, String>>() {
        }.getType());
        String title = qqShareObj.get("title");
        String desc = qqShareObj.get("desc");
        String url = qqShareObj.get("url");

        // Same type handling as wechatShare, with QQShare as the target.
        if ("SESSION".equals(qqShareObj.get("type").toUpperCase())) {          //分享到QQ会话
            TencentUtil.QQShare(activity, TencentUtil.SHARE_TYPE_SESSIONS, title, desc, url);
        } else if ("MOMENTS".equals(qqShareObj.get("type").toUpperCase())) {   //分享到QQ空间
            TencentUtil.QQShare(activity, TencentUtil.SHARE_TYPE_TIMELINE, title, desc, url);
        }
    }
}
