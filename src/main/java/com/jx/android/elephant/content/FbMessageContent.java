/*
 * One page of FbMessage entries with page counts; hasMore is an int rather than a boolean, so
 * callers compare it against a number.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.FbMessage;

import java.util.ArrayList;

public class FbMessageContent extends DataContent{
	@Expose
	public ArrayList<FbMessage> datas;
	@Expose
	public int totalPage;
	@Expose
	public int currentPage;
	@Expose
	public int hasMore;
}
