/*
 * Same paging shape as the message list, but holding FbMessageSession entries: total pages,
 * current page and an integer hasMore flag.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.FbMessageSession;

import java.util.ArrayList;

public class FbMessageSessionContent extends DataContent{
	@Expose
	public ArrayList<FbMessageSession> datas;
	@Expose
	public int totalPage;
	@Expose
	public int currentPage;
	@Expose
	public int hasMore;
}
