/*
 * Gson model of red-package data: the amounts paid and counted, a next poll interval, a target
 * tab, a business URL and a diff value, all numeric except the URL.
 */
package com.jx.android.elephant.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class RedPackageContent extends DataContent {
    @Expose
    public long payWadiamond;

    @Expose
    public int wabiCount;

    @Expose
    public int launcWabiCount;

    @Expose
    public int nextPollInterval;

    @Expose
    public int targetTab;

    @Expose
    public String businessUrl;

    @Expose
    public int diff;
}
