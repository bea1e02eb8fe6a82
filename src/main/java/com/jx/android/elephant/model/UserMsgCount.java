/*
 * Per-category unread counts as ints (notices, comments, mentions, gifts, follows, account
 * changes, likes, subscriptions, live reservations), plus two VotingPower objects for like and
 * fire power. Counts missing from the response keep their default of 0.
 */
package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 动态消息数目.
 */
public class UserMsgCount implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 通知.
     */
    @Expose
    public int notices;

    /**
     * 评论.
     */
    @Expose
    public int comments;

    /**
     * @的评论.
     */
    @Expose
    public int invites;

    /**
     * 礼物.
     */
    @Expose
    public int gifts;

    /**
     * 关注列表.
     */
    @Expose
    public int follows;

    /**
     * 账户资产变化.
     */
    @Expose
    public int accounts;

    /**
     * 点赞列表.
     */
    @Expose
    public int votes;

    /**
     * 订阅列表.
     */
    @Expose
    public int subscribes;


    /**
     * 直播预约通知消息数.
     */
    @Expose
    public int liveNotices;


    /**
     * 点赞权.
     */
    @Expose
    public VotingPower votingPower;

    /**
     * 点火权.
     */
    @Expose
    public VotingPower firePower;
}
