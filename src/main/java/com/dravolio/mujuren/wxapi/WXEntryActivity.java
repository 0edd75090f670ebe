/*
 * Receives the WeChat SDK's result for this app after a login or share request and turns it into
 * app-level feedback. Both onCreate and onNewIntent hand the delivering intent to the shared api
 * instance, which calls back onResp. A successful login response carries a one-time code, which is
 * exchanged for an access token over HTTP, and the response body is broadcast under the login
 * receiver key. Any other outcome shows a short toast. Every branch of onResp finishes the
 * activity, so it lives only as long as one response.
 */
package com.dravolio.mujuren.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.dravolio.mujuren.R;
import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.component.dialog.AppToast;
import com.dravolio.mujuren.log.Logger;
import com.dravolio.mujuren.utils.ReceiverUtil;
import com.dravolio.mujuren.utils.TencentUtil;
import com.dravolio.mujuren.utils.https.OkHttpApiCallback;
import com.dravolio.mujuren.utils.https.OkHttpApiManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 描述：微信授权
 **/
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final Logger log = Logger.getLogger(WXEntryActivity.class);
    /**
     * Created once in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having
     * run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, TencentUtil.WX_SHARE_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this response rather than the
        // one that first launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    // 微信返回的响应将回调到onResp方法
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only authorization responses carry a code to exchange; other successful
                // responses take the toast branch.
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    // Builds the token request as a query string from the app id, app secret and
                    // returned code, with grant_type set to authorization_code; the post body
                    // itself is an empty map.
                    String accessTokenUrl = TencentUtil.WxApiHost + "/sns/oauth2/access_token?appid=" + TencentUtil.WX_SHARE_APP_ID
                            + "&secret=" + TencentUtil.WX_SHARE_APP_SECRET
                            + "&code=" + authResp.code + "&grant_type=authorization_code";
                    OkHttpApiManager.postRequest(this, accessTokenUrl, new HashMap<>(0), new OkHttpApiCallback() {
                        @Override
                        public void callback(String code, String msg, String data) {
                            // The data string is broadcast as it is, and code and msg are not
                            // checked, so listeners receive whatever the server returned. finish
                            // runs only inside the callback, which keeps the activity alive for
                            // the length of the request.
                            ReceiverUtil.sendBroadcast(WXEntryActivity.this, ReceiverUtil.RECEIVER_WX_LOGIN, data);
                            finish();
                        }
                    });
                } else {
                    AppToast.show(WXEntryActivity.this, "操作成功", Toast.LENGTH_SHORT);
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                AppToast.show(this, "操作取消", Toast.LENGTH_SHORT);
                this.finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                AppToast.show(this, "微信授权被拒绝", Toast.LENGTH_SHORT);
                this.finish();
                break;
            case BaseResp.ErrCode.ERR_BAN:
                AppToast.show(this, "微信授权签名错误", Toast.LENGTH_SHORT);
                this.finish();
                break;
            // Unsupported requests fall through to the default branch and share its generic error
            // toast.
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            default:
                AppToast.show(this, "未知错误，无法完成操作", Toast.LENGTH_SHORT);
                this.finish();
                break;
        }
    }

}
