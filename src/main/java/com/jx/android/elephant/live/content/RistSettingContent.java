/*
 * Gson response model pairing a RiskOption setting with a RiskSetting, plus the usual success flag
 * and message.
 */
package com.jx.android.elephant.live.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.live.model.RiskOption;
import com.jx.android.elephant.live.model.RiskSetting;
import com.belvilor.android.framework.lib.data.DataContent;

public class RistSettingContent extends DataContent {
    @Expose
    public String msg;

    @Expose
    public boolean success;

    @Expose
    public RiskOption setting;

    @Expose
    public RiskSetting riskSetting;

}
