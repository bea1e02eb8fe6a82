/*
 * Occupant of one mic seat as read by Gson: uid, avatar, nickname, diamond values, follow, forbid
 * and speaking flags, and the seat type as a string.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SeatMember implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;
    @Expose
    public String uid;
    @Expose
    public String picAddress;
    @Expose
    public String nickName;
    @Expose
    public int currentWadiamond;
    @Expose
    public int minWadiamond;
    @Expose
    public boolean isFocus;
    /**是否被禁麦了*/
    @Expose
    public boolean isForbid;
    @Expose
    public String sitType;
    @Expose
    public boolean isSpeak;
}
