/*
 * Gson response model wrapping one ZuanzuanLe object with the usual success flag and message.
 */
package com.jx.android.elephant.live.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.live.model.ZuanzuanLe;
import com.belvilor.android.framework.lib.data.DataContent;

public class GameContent extends DataContent {
    @Expose
    public String msg;

    @Expose
    public boolean success;

    @Expose
    public ZuanzuanLe data;
}
