// Stand-in for the Tencent iLive SDK (not served): login, which logs into the in-process IM stand-in.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;

public class ILiveLoginManager {

    private static final ILiveLoginManager INSTANCE = new ILiveLoginManager();

    private volatile String myUserId;

    private ILiveLoginManager() {
    }

    public static ILiveLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Errors: ("ILiveSDK", 8001) before initSdk; otherwise the IM login's error, module "IMSDK".
     */
    public void iLiveLogin(final String id, String sig, final ILiveCallBack callBack) {
        if (ILiveSDK.getInstance().getAppId() == 0) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callBack != null) {
                    callBack.onError("ILiveSDK", 8001, "sdk not initialized");
                }
            });
            return;
        }
        TIMManager.getInstance().login(id, sig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (callBack != null) {
                    callBack.onError("IMSDK", code, desc);
                }
            }

            @Override
            public void onSuccess() {
                myUserId = id;
                if (callBack != null) {
                    callBack.onSuccess(0);
                }
            }
        });
    }

    /**
     * Leaves the room, if any, and the IM login.
     */
    public void iLiveLogout() {
        if (myUserId == null) {
            return;
        }
        if (ILiveRoomManager.getInstance().isEnterRoom()) {
            ILiveRoomManager.getInstance().quitRoom(null);
        }
        myUserId = null;
        TIMManager.getInstance().logout(null);
    }

    /**
     * Null while nobody is logged in.
     */
    public String getMyUserId() {
        return myUserId;
    }
}
