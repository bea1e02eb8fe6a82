/*
 * Gson response model for fans and totals. Fire and ticket counts are long, the FB and
 * income-ticket totals are double, and lastPos carries the paging position.
 */
package com.jx.android.elephant.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;

import java.util.List;

public class FireIncomeContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public String tips;

    @Expose
    public List<Anchor> fans;

    @Expose
    public long totalFireAmount;

    @Expose
    public double totalFBAmount;

    @Expose
    public long totalTicketAmount;

    @Expose
    public double totalIncomeTicketAmount;

    @Expose
    public int lastPos;

}
