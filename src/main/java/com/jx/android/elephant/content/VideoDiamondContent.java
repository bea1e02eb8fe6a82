package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.model.VideoDiamond;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

/**
 * 视频抽奖
 */
public class VideoDiamondContent extends DataContent {
    /** 金币总量 （不太准确） */
    @Expose
    public double totalDiamond;
    /** 下次刷新的游标位置 */
    @Expose
    public int lastPos;
    /** 抽奖信息 */
    @Expose
    public List<VideoDiamond> users;
}
