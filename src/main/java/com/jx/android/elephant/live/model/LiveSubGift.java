/*
 * One quantity option of a gift, read by Gson; isCombo() turns the integer flag into a boolean.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * @Description: 礼物子模型
 */
public class LiveSubGift implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;
    @Expose
    public String giftId;
    @Expose
    public int num;
    @Expose
    public int isCombo;
    @Expose
    public String remark;

    /**只有isCombo == 1的时候才支持连击*/
    public boolean isCombo(){
        // Any value other than exactly 1, such as 0 or 2, gives false.
        return isCombo == 1;
    }
}
