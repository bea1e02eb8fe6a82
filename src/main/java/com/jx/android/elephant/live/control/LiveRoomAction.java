/*
 * Room contract for live controls: set the network type, enter a numbered room (as main or not)
 * and exit it.
 */
package com.jx.android.elephant.live.control;

/**
 * 直播Room方法
 **/
public interface LiveRoomAction {
    void setNetType(int netType);

    void enterRoom(int roomNum, boolean isMain);

    void exitRoom();
}
