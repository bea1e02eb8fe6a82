/*
 * Voice gift setting read by Gson: a diamond amount and a maximum time.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * @Description: 礼物语音设置
 */
public class VoiceGift implements Serializable {
    private static final long serialVersionUID = -1227939717518142102L;
    @Expose
    public int wadiamond;
    @Expose
    public long maxTime;
}
