// Stand-in for the Tencent iLive SDK (not served): room, role, camera and mic state; no audio or video flows.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.livesdk.ILVLiveRoomOption;

public class ILiveRoomManager {

    // Error codes of this stand-in, reported with module "ILiveSDK".
    private static final int ERR_NOT_LOGIN = 8002;
    private static final int ERR_NO_ROOM = 8003;
    private static final int ERR_ALREADY_IN_ROOM = 8004;
    private static final int ERR_INVALID_PARAM = 8005;

    private static final ILiveRoomManager INSTANCE = new ILiveRoomManager();

    private boolean inRoom;
    private int roomId;
    private String hostId;
    private String role;
    private int cameraId = -1;
    private boolean micOn;

    private ILiveRoomManager() {
    }

    public static ILiveRoomManager getInstance() {
        return INSTANCE;
    }

    /**
     * Creates and enters a room as its host.
     */
    public void createRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        enter(roomId, option, callBack);
    }

    /**
     * Enters a room someone else hosts.
     */
    public void joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        enter(roomId, option, callBack);
    }

    /**
     * Hosting and joining take the same path in this stub, and only local fields change, unlike
     * the real iLive SDK, where the host creates the AV room and others join it.
     */
    private void enter(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        int code;
        synchronized (this) {
            if (ILiveLoginManager.getInstance().getMyUserId() == null) {
                code = ERR_NOT_LOGIN;
            } else if (roomId <= 0 || option == null) {
                code = ERR_INVALID_PARAM;
            } else if (inRoom) {
                code = ERR_ALREADY_IN_ROOM;
            } else {
                code = 0;
                inRoom = true;
                this.roomId = roomId;
                hostId = option.getHostId();
                role = option.getControlRole();
                cameraId = option.isAutoCamera() ? 0 : -1;
                micOn = option.isAutoMic();
            }
        }
        reply(callBack, code);
    }

    public void quitRoom(ILiveCallBack callBack) {
        int code;
        synchronized (this) {
            code = inRoom ? 0 : ERR_NO_ROOM;
            inRoom = false;
            roomId = 0;
            hostId = null;
            role = null;
            cameraId = -1;
            micOn = false;
        }
        reply(callBack, code);
    }

    public void changeRole(String role, ILiveCallBack callBack) {
        int code;
        synchronized (this) {
            if (!inRoom) {
                code = ERR_NO_ROOM;
            } else if (role == null || role.length() == 0) {
                code = ERR_INVALID_PARAM;
            } else {
                code = 0;
                this.role = role;
            }
        }
        reply(callBack, code);
    }

    public synchronized boolean isEnterRoom() {
        return inRoom;
    }

    public synchronized int getRoomId() {
        return roomId;
    }

    /**
     * 0 when done, else an error code (not in a room).
     */
    public synchronized int enableMic(boolean enable) {
        if (!inRoom) {
            return ERR_NO_ROOM;
        }
        micOn = enable;
        return 0;
    }

    /**
     * 0 when done, else an error code (not in a room, or a camera id other than 0 front / 1 back).
     */
    public synchronized int enableCamera(int cameraId, boolean enable) {
        if (!inRoom) {
            return ERR_NO_ROOM;
        }
        if (cameraId != 0 && cameraId != 1) {
            return ERR_INVALID_PARAM;
        }
        // Only the camera id is recorded in this stub, unlike the real iLive SDK, which opens the
        // device camera and starts capture.
        this.cameraId = enable ? cameraId : -1;
        return 0;
    }

    public synchronized int switchCamera(int cameraId) {
        if (!inRoom || this.cameraId == -1) {
            return ERR_NO_ROOM;
        }
        return enableCamera(cameraId, true);
    }

    /**
     * -1 while no camera is on.
     */
    public synchronized int getCurCameraId() {
        return cameraId;
    }

    private void reply(final ILiveCallBack callBack, final int code) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callBack == null) {
                return;
            }
            if (code == 0) {
                callBack.onSuccess(0);
            } else {
                callBack.onError("ILiveSDK", code, describe(code));
            }
        });
    }

    private static String describe(int code) {
        switch (code) {
            case ERR_NOT_LOGIN:
                return "not logged in";
            case ERR_NO_ROOM:
                return "not in a room";
            case ERR_ALREADY_IN_ROOM:
                return "already in a room";
            default:
                return "invalid parameter";
        }
    }
}
