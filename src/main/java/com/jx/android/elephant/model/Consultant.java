/*
 * Serializable consultant attached to a live, holding name, photo and intro text, all Gson-mapped
 * via @Expose.
 */
package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 直播对应的顾问.
 */
public class Consultant implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 姓名.
     */
    @Expose
    public String name;

    /**
     * 头像.
     */
    @Expose
    public String photo;

    /**
     * 经纪人简介.
     */
    @Expose
    public String intro;
}
