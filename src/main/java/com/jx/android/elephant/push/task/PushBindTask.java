/*
 * Registers the push client id with the server once per install. start sends nothing if the bound
 * flag is already set or no client id has been saved in prefs. Otherwise it sends a GET request
 * whose URL carries clientId. Only onSuccess sets the flag, so after an error the next start tries
 * again.
 */
package com.jx.android.elephant.push.task;

import android.text.TextUtils;

import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import unnamed.RequestError;

public class PushBindTask extends StringRequestWrapper {

    private String mGetuiCid;

    @Override
    public void start() {
        if (PrefsUtil.getCommonBooleanPrefs("push_identifier_binded", false)) {
            return;
        }

        // The key is written by WqIntentService.onReceiveClientId. It is read here, at start time,
        // so generalUrl always uses the latest saved id.
        mGetuiCid = PrefsUtil.getCommonStringPrefs("push_bind_cid_value", null);
        if (TextUtils.isEmpty(mGetuiCid)) {
            return;
        }
        super.start(1);
    }

    @Override
    protected String generalUrl() {
        ParamBuilder builder = new ParamBuilder();

        builder.append("clientId", mGetuiCid);

        return WaquAPI.getInstance().parseGetUrl(builder.getParamList(),
                WaquAPI.getInstance().PUSH_CONFIG);
    }

    @Override
    protected void onSuccess(String map) {
        String getui = mGetuiCid;
        LogUtil.d("-----push PushBindTask onSuccess:" + getui);
        // Once set, this flag makes every later start return at once.
        PrefsUtil.saveCommonBooleanPrefs("push_identifier_binded", true);
    }

    @Override
    protected void onError(int errorCode, RequestError error) {
        LogUtil.d("-----push PushBindTask error:" + errorCode);
    }

    @Override
    protected void onAuthFailure(int errorCode) {
    }

}
