/*
 * Gson response model with a success flag, message and a hasPay flag.
 */
package com.jx.android.elephant.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class GrabRedPackContent extends DataContent {
    @Expose
    public String msg;

    @Expose
    public boolean success;

    @Expose
    public boolean hasPay;
}
