/*
 * Seat price settings read by Gson, with current, minimum and maximum diamond values.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SeatSetting implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;
    @Expose
    public int currentWadiamond;
    @Expose
    public int minWadiamond;
    @Expose
    public int maxWadiamond;
    @Expose
    public int changeDiff;
    /**
     * A float, unlike the integer values beside it.
     */
    @Expose
    public float changeStep;
}
