/*
 * Room red packet payload; RoomGiftsManager queues a red packet message only when this object is
 * present.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * @Description: 直播间软红包
 */
public class RedPack implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public String lsid;
    @Expose
    public String redpackId;
    @Expose
    public String causeUid;
    public String sendNickName;
}
