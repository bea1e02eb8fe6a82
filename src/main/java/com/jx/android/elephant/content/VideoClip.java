package com.jx.android.elephant.content;

/**
 * 视频
 */
public class VideoClip extends BaseMedia {
    public String id;
    /**图片地址*/
    public String imgUrl;
    /**开始时间*/
    public long startTime;
    /**结束时间*/
    public long endTime;
    /**1横向， 2纵向 0没有数据*/
    public int aspect;
    /** 原始视频 宽度*/
    public int originWidth;
    /** 原始视频 高度*/
    public int originHeight;
    
    /**
     * Duration in the same unit as startTime and endTime; negative if endTime is still before
     * startTime, for example 0 before an end is set.
     */
    public long getDuration() {
        return endTime - startTime;
    }
}
