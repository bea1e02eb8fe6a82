/*
 * Turns the SDK's payment response into one of three local broadcasts, success, cancel or failure,
 * then closes. Intents reach the SDK's handleIntent with this activity as handler, and the SDK
 * calls back onReq or onResp.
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
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 接收微信支付的回应，以本地广播交给应用：成功、取消、失败
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent rather than the one that created the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // No callback follows an unhandled intent, so the activity closes itself here.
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
        // Responses that are not payments send no broadcast and only close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent();
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                intent.setAction(Constants.ACTION_WX_PAY_SUCCESS);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                intent.setAction(Constants.ACTION_WX_PAY_CANCEL);
            } else {
                // Every error code other than ERR_OK and ERR_USER_CANCEL, for example a failed or
                // rejected payment, counts as a failure.
                intent.setAction(Constants.ACTION_WX_PAY_FAIL);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
