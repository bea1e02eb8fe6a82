/*
 * Record list reply that reuses CardContent.Card for its entries, with success, a position value
 * and a message.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class ProductRecordContent extends DataContent {
	@Expose
    public boolean success;
	
	@Expose
    public int lastPos;
	
	@Expose
    public List<CardContent.Card> cards;	
	
	@Expose
    public String msg;
}
