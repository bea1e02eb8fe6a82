/*
 * Single shared controller for the Tencent live room session. Login with the current user's
 * signature comes first. enterRoom then creates a room as anchor or joins one as viewer, and
 * reports the result through the application's LiveEventHandler. exitRoom quits only when a room
 * is active. The network type set by setNetType is the one piece of state kept, and it decides the
 * anchor's video role.
 */
package com.jx.android.elephant.live.txy.control;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.live.txy.LiveUtil;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 腾讯直播房间：iLive登录（同时登录IM），主播创建房间，观众加入房间，退出房间
 */
public class LiveRoomControl {

    /**
     * 主播标清/高清角色，观众角色
     */
    private static final String ROLE_ANCHOR_SD = "anchor_sd";
    private static final String ROLE_ANCHOR_HD = "anchor_hd";
    private static final String ROLE_WATCH = "watch";

    private static LiveRoomControl mInstance;

    /**
     * Defaults to Wi-Fi until setNetType is called, so an anchor gets the HD role unless told
     * otherwise.
     */
    private int mNetType = LiveUtil.NET_TYPE_WIFI;

    private LiveRoomControl() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized LiveRoomControl getInstance() {
        if (mInstance == null) {
            mInstance = new LiveRoomControl();
        }
        return mInstance;
    }

    /**
     * 用当前用户的uid和tlsSig登录iLive，登录后才能进房间和加入IM群组
     */
    public void iLiveLogin() {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // No user, a sid user or an empty tlsSig means no login attempt. Login results are only
        // logged, so callers get no callback either way.
        if (userInfo == null || userInfo.isSidUser() || StringUtil.isNull(userInfo.tlsSig)) {
            return;
        }
        ILiveLoginManager.getInstance().iLiveLogin(userInfo.uid, userInfo.tlsSig, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.d("---------iLiveLogin success");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogUtil.d("---------iLiveLogin error: " + module + " " + errCode + " " + errMsg);
            }
        });
    }

    /**
     * 记录网络类型，移动网络下主播使用标清角色
     */
    public void setNetType(int netType) {
        mNetType = netType;
    }

    /**
     * 主播创建房间，观众加入房间；结果通过LiveEventHandler回调给直播页
     *
     * @param isSdRole   主播是否标清
     * @param autoCamera 是否由SDK打开摄像头（外部采集时为false）
     */
    public void enterRoom(int roomId, boolean isAnchor, boolean isSdRole, boolean autoCamera) {
        ILiveCallBack callBack = new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.d("---------enter room success: " + roomId);
                notifyRoomEnter(true, 0, "", "");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogUtil.d("---------enter room error: " + module + " " + errCode + " " + errMsg);
                // On failure the SDK module name is passed as errorString and errMsg as msg;
                // success sends code 0 and empty strings.
                notifyRoomEnter(false, errCode, module, errMsg);
            }
        };
        if (isAnchor) {
            // SD is forced on mobile networks even if the caller asked for HD. Example: isSdRole
            // false gives anchor_hd on Wi-Fi and anchor_sd on mobile.
            String role = (isSdRole || mNetType == LiveUtil.NET_TYPE_MOBILE) ? ROLE_ANCHOR_SD : ROLE_ANCHOR_HD;
            ILVLiveRoomOption option = new ILVLiveRoomOption(ILiveLoginManager.getInstance().getMyUserId())
                    .controlRole(role)
                    .autoCamera(autoCamera)
                    .autoMic(true);
            ILVLiveManager.getInstance().createRoom(roomId, option, callBack);
        } else {
            // Viewers join with a null user id, the watch role, and both camera and mic off.
            ILVLiveRoomOption option = new ILVLiveRoomOption(null)
                    .controlRole(ROLE_WATCH)
                    .autoCamera(false)
                    .autoMic(false);
            ILVLiveManager.getInstance().joinRoom(roomId, option, callBack);
        }
    }

    private void notifyRoomEnter(boolean isSuccess, int resultCode, String errorString, String msg) {
        LiveEventHandler handler = BullApplication.getInstance().getLiveEventHandler();
        // Without a handler the result is dropped silently.
        if (handler != null) {
            handler.onRoomEnter(isSuccess, resultCode, errorString, msg);
        }
    }

    public void exitRoom() {
        // Avoids asking the SDK to quit when no room was entered.
        if (!ILiveRoomManager.getInstance().isEnterRoom()) {
            return;
        }
        ILVLiveManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.d("---------quit room success");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogUtil.d("---------quit room error: " + module + " " + errCode + " " + errMsg);
            }
        });
    }
}
