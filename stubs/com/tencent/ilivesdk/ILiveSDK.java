// Stand-in for the Tencent iLive SDK (not served): init state and the AV context of the logged-in user; no video.
package com.tencent.ilivesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.ilivesdk.adapter.CommonConstants;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ILiveSDK {

    private static final ILiveSDK INSTANCE = new ILiveSDK();

    private final List<ILiveEventHandler> eventHandlers = new CopyOnWriteArrayList<ILiveEventHandler>();
    private int appId;
    private AVContext avContext;
    private String avContextUser;

    private ILiveSDK() {
    }

    public static ILiveSDK getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, int appId, int accountType) {
        this.appId = appId;
    }

    /**
     * 0 until initSdk has run.
     */
    public int getAppId() {
        return appId;
    }

    public void setChannelMode(CommonConstants.E_ChannelMode mode) {
    }

    public void setCaptureMode(int mode) {
    }

    /**
     * Nothing is uploaded from here; a given callback gets an error.
     */
    public void uploadLog(String desc, int dayOffset, final ILiveCallBack callBack) {
        if (callBack != null) {
            new Handler(Looper.getMainLooper()).post(() -> callBack.onError("ILiveSDK", 1, "log upload not available"));
        }
    }

    public void addEventHandler(ILiveEventHandler handler) {
        if (handler != null) {
            eventHandlers.add(handler);
        }
    }

    public void clearEventHandler() {
        eventHandlers.clear();
    }

    /**
     * Exists while a user is logged in through ILiveLoginManager, else null.
     */
    public synchronized AVContext getAVContext() {
        String user = ILiveLoginManager.getInstance().getMyUserId();
        if (user == null) {
            avContext = null;
            avContextUser = null;
        } else if (avContext == null || !user.equals(avContextUser)) {
            avContext = new AVContext();
            avContextUser = user;
        }
        return avContext;
    }

    public AVVideoCtrl getAvVideoCtrl() {
        AVContext context = getAVContext();
        return context == null ? null : context.getVideoCtrl();
    }
}
