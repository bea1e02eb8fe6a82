/*
 * Serializable video record that plugs into AuthParser. It supplies the parser hooks: wid as the
 * parse id, the fixed source "api/v1/play/", the locally set sequenceId and the vk key. getPlayUrl
 * asks the superclass once and caches a non-empty result in playUrl. getShareImg derives a share
 * image address by appending a suffix to imgUrl.
 */
package com.jx.android.elephant.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.parser.AuthParser;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.Serializable;

/**
 * 视频信息.
 */
public class CoinVideo extends AuthParser implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * id.
     */
    @Expose
    public String wid;

    /**
     * 秘钥.
     */
    @Expose
    public String vk = "sOsaDvc";

    /**
     * 标题.
     */
    @Expose
    public String title;

    /**
     * imgurl.
     */
    @Expose
    public String imgUrl;

    /**
     * 视频时长.
     */
    @Expose
    public long duration;

    /**
     * videoSize.
     */
    @Expose
    public String videoSize;

    /**
     * 点赞次数.
     */
    @Expose
    public int ups;

    /**
     * 修改时间.
     */
    @Expose
    public String createTime;

    /**
     * 当前登录用户是否已点赞.
     */
    @Expose
    public boolean liked;

    /**
     * 视频发布者信息.
     */
    @Expose
    public UserInfo publisher;

    /**
     * 广告信息.
     */
    @Expose
    public Ad ad;

    /**
     * ctag.
     */
    @Expose
    public String ctag;


    /**
     * 分享次数.
     */
    @Expose
    public int shareCount;

    /**
     * 评论次数.
     */
    @Expose
    public int commentCount;

    /**
     * 太阳能.
     */
    @Expose
    public double totalDiamond;

    /**
     * 状态:1为正常，2为被删除.
     */
    @Expose
    public int status;

    /**
     * 分配的sequenceId,指分配后的报表数据.
     */
    public long sequenceId;

    /**
     * AuthParser identifies this video by wid.
     */
    @Override
    public String getParseId() {
        return wid;
    }

    @Override
    public String getParseSource() {
        return "api/v1/play/";
    }

    @Override
    public long getSequenceId() {
        return sequenceId;
    }

    @Override
    public String getVK() {
        return vk;
    }


    /**
     * Plain concatenation: a null imgUrl yields "null@!share".
     */
    public String getShareImg() {
        return imgUrl + "@!share";
    }

    private String playUrl;

    /**
     * If the superclass returns null or empty, nothing is cached and the next call asks it again.
     */
    @Override
    public String getPlayUrl() {
        if (TextUtils.isEmpty(playUrl)) {
            playUrl = super.getPlayUrl();
        }
        return playUrl;
    }
}
