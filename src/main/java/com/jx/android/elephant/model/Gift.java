/*
 * Serializable gift with id, name, picture link, zip resource link and an integer price in ticket.
 */
package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 礼品.
 */
public class Gift implements Serializable {


    /**
     * Fixing the UID keeps Java deserialization from rejecting data written before a compatible
     * change to the class.
     */
    private static final long serialVersionUID = -1227939717518142102L;
    /**
     * 礼品id.
     */
    @Expose
    public String id;

    /**
     * 礼品标题.
     */
    @Expose
    public String name;

    /**
     * 图片链接.
     */
    @Expose
    public String picUrl;

    /**
     * zip链接.
     */
    @Expose
    public String resourceUrl;

    /**
     * 礼品价格.
     */
    @Expose
    public int ticket;
}
