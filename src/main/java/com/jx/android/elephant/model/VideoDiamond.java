/*
 * Serializable contribution entry: a diamond value as a double, a nickname and a role string from
 * the listed set.
 */
package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 视频贡献值.
 */
public class VideoDiamond implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 太阳能.
     */
    @Expose
    public double diamond;

    /**
     * 名称.
     */
    @Expose
    public String nickName;

    /**
     * cp1/cp2/kol/vipuser/fuser/user.
     */
    @Expose
    public String role;
}
