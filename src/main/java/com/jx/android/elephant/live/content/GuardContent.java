/*
 * Gson response model with two CardContent.Card lists, a firstCard, and positions at both ends of
 * the page.
 */
package com.jx.android.elephant.live.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.content.CardContent;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class GuardContent extends DataContent {

    @Expose
    public String msg;

    @Expose
    public boolean success;

    /**
     * The -2 initialisers hold whenever the response omits these keys, so a missing position reads
     * as -2 rather than 0.
     */
    @Expose
    public int last_pos = -2;

    @Expose
    public int first_pos = -2;

    @Expose
    public List<CardContent.Card> cards;

    @Expose
    public List<CardContent.Card> notCards;

    @Expose
    public CardContent.Card firstCard;
}
