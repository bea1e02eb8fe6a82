// Stand-in for the Tencent iLive live component (not served): options for creating or joining a room.
package com.tencent.livesdk;

public class ILVLiveRoomOption {

    private final String hostId;
    private String controlRole = "";
    private boolean autoCamera;
    private boolean autoMic;

    public ILVLiveRoomOption(String hostId) {
        this.hostId = hostId;
    }

    public ILVLiveRoomOption controlRole(String role) {
        this.controlRole = role;
        return this;
    }

    public ILVLiveRoomOption autoCamera(boolean autoCamera) {
        this.autoCamera = autoCamera;
        return this;
    }

    public ILVLiveRoomOption autoMic(boolean autoMic) {
        this.autoMic = autoMic;
        return this;
    }

    public String getHostId() {
        return hostId;
    }

    public String getControlRole() {
        return controlRole;
    }

    public boolean isAutoCamera() {
        return autoCamera;
    }

    public boolean isAutoMic() {
        return autoMic;
    }
}
