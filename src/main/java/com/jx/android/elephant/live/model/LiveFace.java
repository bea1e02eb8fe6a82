/*
 * Room emoticon model read by Gson: id, name, still picture and gif addresses, plus integer type,
 * randMax, seq and times values.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * @Description: 直播间表情
 */
public class LiveFace implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;
    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public String pic;
    @Expose
    public String gif;
    @Expose
    public int type;
    @Expose
    public int randMax;
    @Expose
    public int seq;
    @Expose
    public int times;
}
