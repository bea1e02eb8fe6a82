/*
 * One entry shared by system notices and likes. The liker comes in user, lsid names a live room to
 * jump to, and video carries the reservation's CoinVideo. red is a string, not a number. All
 * fields are Gson-mapped; the embedded UserInfo and CoinVideo must be serializable for the whole
 * message to be.
 */
package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.Serializable;

/**
 * 系统信息.
 */
public class SystemMessage implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 系统通知或点赞的id.
     */
    @Expose
    public String id;

    /**
     * 系统通知或点赞的标题.
     */
    @Expose
    public String title;

    /**
     * 系统通知或点赞的内容.
     */
    @Expose
    public String content;

    /**
     * 系统通知或点赞的创建时间.
     */
    @Expose
    public String createTime;

    /**
     * 系统通知或点赞的红点.
     */
    @Expose
    public String red;


    /**
     * 点赞人的信息.
     */
    @Expose
    public UserInfo user;

    /**
     * 红利类型.
     */
    @Expose
    public String dividendType;

    /**
     * 系统通知的图片链接.
     */
    @Expose
    public String imgUrl;


    /**
     * 系统通知的图标.
     */
    @Expose
    public String icon;

    /**
     * 系统通知的跳转直播间.
     */
    @Expose
    public String lsid;

    /**
     * 预约直播的视频对象.
     */
    @Expose
    public CoinVideo video;
}
