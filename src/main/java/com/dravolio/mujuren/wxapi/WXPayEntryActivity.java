/*
 * Receives the WeChat SDK's payment result, using the same intent handoff as the login entry
 * activity. onResp reacts only to payment responses. After a 200 ms delay it broadcasts the
 * numeric errCode as a string under the pay receiver key, then finishes the activity.
 */
package com.dravolio.mujuren.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dravolio.mujuren.R;
import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.utils.ReceiverUtil;
import com.dravolio.mujuren.utils.TencentUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 描述：微信支付
 **/
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI WxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        WxApi = WXAPIFactory.createWXAPI(this, TencentUtil.WX_SHARE_APP_ID);
        WxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(final BaseResp resp) {
        // Responses of any other type are ignored here, with no broadcast and no finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The no-argument Handler posts to the looper of the thread calling onResp. The 200 ms
            // delay postpones both the broadcast and finish, and resp is final so the Runnable can
            // read it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Receivers get the code as text, for example ERR_OK as "0", and must parse it
                    // themselves.
                    ReceiverUtil.sendBroadcast(WXPayEntryActivity.this, ReceiverUtil.RECEIVER_WX_PAY, String.valueOf(resp.errCode));
                    finish();
                }
            }, 200);
        }
    }

}
