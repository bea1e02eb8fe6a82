/*
 * Serializable comment with id, creation time as a long, text, author and an optional mentioned
 * user, all Gson-mapped.
 */
package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.Serializable;

/**
 * 评论信息.
 */
public class VideoComment implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * id.
     */
    @Expose
    public String id;

    /**
     * 创建时间.
     */
    @Expose
    public long createTime;

    /**
     * 评论内容.
     */
    @Expose
    public String content;

    /**
     * 评论人信息.
     */
    @Expose
    public UserInfo user;

    /**
     * 被@的用户信息.
     */
    @Expose
    public UserInfo atUser;
}
