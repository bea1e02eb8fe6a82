/*
 * Serializable application form: status, contact details and three nested parts for brand owner,
 * identity documents and follower proof. @Expose fields are Gson-mapped. Fields without it (the
 * *Path ones and isAgreeAgent) are skipped by a Gson set to exclude unannotated fields, yet still
 * go through Java serialization. The string constants give the allowed values for IpInfo.ownerType
 * and Identity.type.
 */
package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class ApplyInfo implements Serializable{
    public static final int TYPE_VIP_ORIGINAL = 1;
    public static final int TYPE_VIP_YELLOW = 2;
    public static final int TYPE_VIP_BLUE = 3;

    /**
     * 类型:personal(个人)、studio(工作室、公司)
     */
    public static final String IP_STUDIO = "personal";
    /**
     * IP_STUDIO and IP_COMPANY hold the two ownerType strings listed in the comment above.
     */
    public static final String IP_COMPANY= "studio";//公司
    /**
     * Values for Identity.type; idNo is filled only for the sfz value.
     */
    public static final String IDENTITY_SFZ = "sfz";//身份证
    public static final String IDENTITY_OTHER = "other";//其他

    @Expose
    public int status;//	状态,-1代表申请失败，0代表申请成功还未审核，1代表审核通过
    @Expose
    public String nickName;//蓝V名片:昵称
    @Expose
    public int type;//蓝V名片:加V档次:1lv:origin2lv:yellow3lv:blue
    @Expose
    public String contact;//蓝V名片:备用联系人的联系方式
    @Expose
    public String wechat;//蓝V名片:微信号
    @Expose
    public String qq;//蓝V名片:qq号
    @Expose
    public String phone;//蓝V名片:手机号

    @Expose
    public IpInfo ip;// ip信息
    @Expose
    public Identity identity;//种田人身份信息
    @Expose
    public Proof proof;// 证明信息

    /**
     * 同意经纪人条款
     */
    public boolean isAgreeAgent;
    
    /**
     * Each nested part implements Serializable because ApplyInfo holds them in non-transient
     * fields; otherwise serializing an ApplyInfo would throw NotSerializableException.
     */
    public static class IpInfo implements Serializable{
        /**
         * 类型:personal(个人)、studio(工作室、公司)，同模型的TYPE
         */
        @Expose
        public String ownerType;
        /**
         * 暂时为品牌名称
         */
        @Expose
        public String name;
        /**
         * 营业执照号,type=personal的信息此值为空
         */
        @Expose
        public String license;

        /** 营业执照图片 */
        public String licensePath;

        /**
         * 所有人姓名
         */
        @Expose
        public String ownerName;
    }

    public static class Identity implements Serializable{
        /**
         * 身份证：sfz，其他：other
         */
        @Expose
        public String type;
        /**
         * 身份证号(type=sfz的时候有值)
         */
        @Expose
        public String idNo;

        /**
         * 证件正面照
         */
        @Expose
        public String frontImg;
        /**
         * 证件反面照
         */
        @Expose
        public String backImg;

        public String frontImgPath;
        public String backImgPath;
    }

    public static class Proof implements Serializable{
        /**
         * 粉丝数
         */
        @Expose
        public String fansCount;
        /**
         * 所在平台
         */
        @Expose
        public String platform;
        /**
         * 平台id
         */
        @Expose
        public String platformId;

        /**
         * 截图(个人全都是，工作室需要两选一)
         */
        @Expose
        public List<String> proofs;
        /**
         * Not exposed, like the other path fields, so it is kept only on the client object.
         */
        public List<String> proofsPath;

        /**
         * 录制视频（工作室需要 无博主运营直播间 并且粉丝量在十万以下的时候,数量固定为1）
         */
        @Expose
        public List<String> videos;
        /**
         * A single path, unlike the videos list, matching the note that exactly one video is
         * required in that case.
         */
        public String videoPath;
    }
}
