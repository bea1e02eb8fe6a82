/*
 * Room gift model read by Gson, with counts and a list of sub-gift options; getMaxLiveSubGift
 * returns a sub-gift even when that list has none.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.utils.CommonUtil;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 直播间礼物
 */
public class LiveGift implements Serializable {
    public static final String EMPTY_GIFT ="empty_gift";// 空礼物
    public static final String MORE_GIFT_NUM ="more_gift_num";//更多礼物数量选择器

    private static final long serialVersionUID = -1227939717518142102L;
    @Expose
    public String name;
    @Expose
    public String giftId;
    @Expose
    public String pic;
    @Expose
    public String tabId;
    @Expose
    public int ticket;
    @Expose
    public List<LiveSubGift> gifts;
    @Expose
    public int num;
    @Expose
    public int maxNum;
    private LiveSubGift mMaxLiveSubGift;

    /**
     * Returns the first listed option when gifts has entries; otherwise it builds, once, a
     * sub-gift with num 1 and this gift's giftId, so a later giftId change is not reflected.
     */
    public LiveSubGift getMaxLiveSubGift(){
        if(CommonUtil.isEmpty(gifts)){
            if(mMaxLiveSubGift == null){
                mMaxLiveSubGift = new LiveSubGift();
                mMaxLiveSubGift.num = 1;
                mMaxLiveSubGift.giftId = giftId;
            }
            return mMaxLiveSubGift;
        }else {
            return gifts.get(0);
        }
    }
}
