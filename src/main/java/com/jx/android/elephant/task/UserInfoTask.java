/*
 * Loads a user's profile by uid, stores the bound Alipay and WeChat names in common preferences,
 * and passes the UserInfo to an optional listener. A 403 auth failure logs the user out; other
 * failures are silent.
 */
package com.jx.android.elephant.task;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.UserInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;

import unnamed.RequestError;

public class UserInfoTask extends GsonRequestWrapper<UserInfoContent> {
    private String mUid;
    private LoadUserInfoListener mListener;

    /**
     * The uid is kept before start because generalUrl sends it as showUid.
     */
    public void start(String uid){
        mUid = uid;
        start(UserInfoContent.class);
    }

    @Override
    protected String generalUrl() {
        String api = WaquAPI.getInstance().USER_INFO;
        ParamBuilder builder = new ParamBuilder();
        builder.append("showUid", mUid);
        return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), api);
    }

    @Override
    protected void onAuthFailure(int error) {
        if(error == 403){
            BullApplication.getInstance().logout("");
        }
    }

    @Override
    protected void onError(int error, RequestError res) {
    }

    @Override
    protected void onSuccess(UserInfoContent response) {
        // Without a user object nothing is saved and the listener is not called.
        if(null != response && null != response.user){
            PrefsUtil.saveCommonStringPrefs("flag_bind_alipay_name", response.user.bindAliName);
            PrefsUtil.saveCommonStringPrefs("flag_bind_wechat_name", response.user.bindWechatName);
            // The names are saved before the callback, so the listener sees the updated
            // preferences.
            if(null != mListener){
                mListener.loadUserInfoSuccess(response.user);
            }
        }
    }

    public void setLoadUserInfoListener(LoadUserInfoListener listener){
        mListener = listener;
    }

    public interface LoadUserInfoListener{
        void loadUserInfoSuccess(UserInfo userInfo);
    }

}
