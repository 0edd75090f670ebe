/*
 * Builds requests for the WeChat and QQ SDKs and sends them, to share a web page, to pay through
 * WeChat and to log in with WeChat. Each WeChat method creates and registers a new API object, and
 * if WeChat is not installed it shows a toast and returns. WXPay and WXLogin store the caller's
 * JavaScript callback in public static fields before they send; this file only writes those
 * fields. QQ share results go to QQIUiListener, which only logs them.
 */
package com.dravolio.mujuren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.dravolio.mujuren.R;
import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.component.dialog.AppToast;
import com.dravolio.mujuren.log.Logger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;

public class TencentUtil {

    /** 微信应用ID */
    public static final String WX_SHARE_APP_ID = "YOUR_WX_APP_ID";
    /** 微信应用Secret */
    public static final String WX_SHARE_APP_SECRET = "";
    /** QQ应用ID */
    public static final String QQ_SHARE_APP_ID = "";
    /**
     * WXShare passes shareType straight into req.scene, so these values are WeChat's timeline (1)
     * and chat session (0) scenes; QQShare reuses them to choose between a QQ chat and Qzone.
     */
    public static final int SHARE_TYPE_TIMELINE = 1;
    public static final int SHARE_TYPE_SESSIONS = 0;
    private static final Logger log = Logger.getLogger(TencentUtil.class);
    public static String PayCallbackJs = null;
    public static String LoginCallbackJs = null;
    /** 微信开放接口地址 */
    public static String WxApiHost = "https://api.weixin.qq.com";

    /**
     * 微信分享
     *
     * @param activity    分享的Activity实例
     * @param shareType   分享位置，好友，朋友圈
     * @param title       标题
     * @param description 介绍
     * @param url         地址
     */
    public static void WXShare(BaseActivity activity, int shareType, String title, String description, String url) {
        // Created and registered again on every call; nothing is cached between shares, payments
        // or logins.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, WX_SHARE_APP_ID);
        wxApi.registerApp(WX_SHARE_APP_ID);

        if (!wxApi.isWXAppInstalled()) {
            AppToast.show(activity, "\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef\u5e76\u767b\u5f55", Toast.LENGTH_SHORT);
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The thumbnail is always the bundled share drawable, whatever page is shared.
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo_share);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = shareType;
        wxApi.sendReq(req);
    }

    /**
     * QQ分享
     *
     * @param activity    分享的Activity实例
     * @param shareType   分享位置，好友，空间
     * @param title       标题
     * @param description 介绍
     * @param url         地址
     */
    public static void QQShare(BaseActivity activity, int shareType, String title, String description, String url) {
        Tencent mTencent = Tencent.createInstance(QQ_SHARE_APP_ID, activity);
        Bundle bundle = new Bundle();
        // Any shareType other than 0 or 1 builds nothing and sends nothing.
        if (shareType == SHARE_TYPE_SESSIONS) {
            bundle.putString("appName", activity.getString(R.string.app_name));
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);
            bundle.putString("summary", description);
            bundle.putString("targetUrl", url);
            mTencent.shareToQQ(activity, bundle, new QQIUiListener());
        } else if (shareType == SHARE_TYPE_TIMELINE) {
            bundle.putInt("req_type", 0);
            bundle.putString("appName", activity.getString(R.string.app_name));
            bundle.putString("title", title);//必填
            bundle.putString("summary", description);
            bundle.putString("targetUrl", url);
            mTencent.shareToQzone(activity, bundle, new QQIUiListener());
        }
    }

    /**
     * 微信支付
     *
     * @param activity
     * @param PreProps
     */
    public static void WXPay(final BaseActivity activity, Map<String, String> PreProps, String callJs) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, WX_SHARE_APP_ID);
        wxApi.registerApp(WX_SHARE_APP_ID);

        if (!wxApi.isWXAppInstalled()) {
            AppToast.show(activity, "\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef\u5e76\u767b\u5f55", Toast.LENGTH_SHORT);
            return;
        }
        PayReq req = new PayReq();
        req.appId = WX_SHARE_APP_ID;
        // Each field is read from PreProps by a fixed lowercase key; a missing key leaves that
        // field null, and the request is still sent.
        req.prepayId = PreProps.get("prepayid");
        req.partnerId = PreProps.get("partnerid");
        req.packageValue = PreProps.get("package");
        req.timeStamp = PreProps.get("timestamp");
        req.nonceStr = PreProps.get("noncestr");
        req.sign = PreProps.get("sign");
        // Overwrites any earlier value, so only the most recent payment's callback is kept.
        PayCallbackJs = callJs;
        wxApi.sendReq(req);
    }

    /**
     * 微信登录
     *
     * @param activity
     */
    public static void WXLogin(BaseActivity activity, String callJs) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, WX_SHARE_APP_ID);
        wxApi.registerApp(WX_SHARE_APP_ID);

        if (!wxApi.isWXAppInstalled()) {
            AppToast.show(activity, "\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef\u5e76\u767b\u5f55", Toast.LENGTH_SHORT);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks WeChat for the user-profile scope; the fixed state string goes out
        // with the request.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_logint";
        // Overwrites any earlier login callback, so only the latest call's script is kept.
        LoginCallbackJs = callJs;
        wxApi.sendReq(req);
    }

    /**
     * QQ分享回调内部类
     */
    public static class QQIUiListener implements IUiListener {
        @Override
        public void onCancel() {
            // Each callback writes a log entry only when info logging is on; none of them reports
            // anything back to the caller.
            if (log.isInfo()) {
                log.info("\u3010======== QQ\u5206\u4eab\u53d6\u6d88 ========\u3011");
            }
        }

        @Override
        public void onComplete(Object response) {
            if (log.isInfo()) {
                log.info("\u3010======== QQ\u5206\u4eab\u6210\u529f ========\u3011" + response.toString());
            }
        }

        @Override
        public void onError(UiError error) {
            if (log.isInfo()) {
                log.info("\u3010======== QQ\u5206\u4eab\u5931\u8d25 ========\u3011" + error.errorMessage);
            }
        }
    }
}
