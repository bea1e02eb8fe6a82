/*
 * Mic seat state passed to the mic listener callbacks: occupants of the gold, silver, iron and
 * single seats, plus oldUser with its message and a minimum diamond value.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OnLineMic implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;
    @Expose
    public SeatMember gold;
    @Expose
    public SeatMember silver;
    @Expose
    public SeatMember iron;
    @Expose
    public SeatMember single;
    @Expose
    public SeatMember oldUser;
    @Expose
    public String oldUserMsg;
    @Expose
    public int minWadiamond;
    @Expose
    public boolean isBannedByAnchor;
}
