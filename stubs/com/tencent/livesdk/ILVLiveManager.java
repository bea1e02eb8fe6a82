// Stand-in for the Tencent iLive live component (not served): room create, join and quit through ILiveRoomManager.
package com.tencent.livesdk;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;

public class ILVLiveManager {

    private static final ILVLiveManager INSTANCE = new ILVLiveManager();

    private ILVLiveManager() {
    }

    public static ILVLiveManager getInstance() {
        return INSTANCE;
    }

    public int init(ILVLiveConfig config) {
        return 0;
    }

    public void createRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        ILiveRoomManager.getInstance().createRoom(roomId, option, callBack);
    }

    public void joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        ILiveRoomManager.getInstance().joinRoom(roomId, option, callBack);
    }

    public void quitRoom(ILiveCallBack callBack) {
        ILiveRoomManager.getInstance().quitRoom(callBack);
    }
}
