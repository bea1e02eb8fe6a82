/*
 * Turns the SDK's login-authorisation and share responses into local broadcasts whose action names
 * the outcome. Each incoming intent, at creation or later, goes to the SDK's handleIntent with
 * this activity as handler, and the SDK then calls onReq or onResp; every handled path ends in
 * finish().
 */
package com.jx.android.elephant.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.jx.android.elephant.config.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 接收微信登录授权和分享的回应，以本地广播交给应用（登录结果由 WeixinAuth 接收）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, a later getIntent() would still return the intent the activity was
        // created with.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // An intent the SDK does not handle brings no callback to close the activity, so it
        // finishes here.
        if (!WXAgent.getWXAPI().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent();
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // The authorization code is read only from a SendAuth.Resp with ERR_OK; any other
            // error code broadcasts a cancel.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
                intent.setAction(Constants.ACTION_WX_LOGIN_SUCCESS);
                intent.putExtra("code", ((SendAuth.Resp) resp).code);
            } else {
                intent.setAction(Constants.ACTION_WX_LOGIN_CANCEL);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            intent.setAction(resp.errCode == BaseResp.ErrCode.ERR_OK ? Constants.ACTION_SHARE_SUCCESS : Constants.ACTION_SHARE_FAIL);
        }
        // A response of any other type leaves the action null, so nothing is broadcast.
        if (intent.getAction() != null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
