/*
 * Gson response model holding a success flag and the list of LiveFace products.
 */
package com.jx.android.elephant.live.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.live.model.LiveFace;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class LiveFaceContent extends DataContent {
    @Expose
    public boolean success;

    @Expose
    public List<LiveFace> productList;
}
