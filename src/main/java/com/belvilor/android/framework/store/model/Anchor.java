/*
 * Anchor profile record filled from JSON by Gson. Every field carries @Expose, so all of them take
 * part in JsonUtil conversion.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 主播信息
 */
public class Anchor implements Serializable {

	@Expose
	public String uid;
	@Expose
	public String ctag;
	@Expose
	public String nickName;
	@Expose
	public String picAddress;
	@Expose
	public String city;
	@Expose
	public int roomId;
	@Expose
	public int fansCount;
	@Expose
	public int focusCount;
	@Expose
	public boolean isFocus;
	@Expose
	public long outTicketAmount;
	@Expose
	public long outFireAmount;

}
