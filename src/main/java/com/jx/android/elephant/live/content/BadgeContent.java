/*
 * Gson response model with a success flag and message, two Badge lists and a single chatBigBadge.
 */
package com.jx.android.elephant.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Badge;

import java.util.List;

public class BadgeContent extends DataContent {
    @Expose
    public String msg;

    @Expose
    public boolean success;

    @Expose
    public List<Badge> allBigBadges;

    @Expose
    public List<Badge> disBigBadges;

    @Expose
    public Badge chatBigBadge;

}
