/*
 * Models a server reply that lists cards, banners under op and category tabs. Each card is one of
 * several content kinds. A Card holds a type string in ct, meant to match one of the CARD_TYPE
 * constants, next to separate payload fields for a video, user, news ad, music category, music
 * track, live room or transaction.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.model.Transaction;
import com.qq.e.ads.contentad.ContentAdData;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Music;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.Serializable;
import java.util.List;

public class CardContent extends DataContent{
	public static final String CARD_TYPE_VIDEO = "video";
	public static final String CARD_TYPE_USER = "user";
	public static final String CARD_TITLE_TYPE = "title";
	public static final String CARD_TYPE_NEWS = "news";
	public static final String CARD_TYPE_NEWS_AD = "news_ad";
	public static final String CARD_TYPE_INCOME = "income";
	public static final String CARD_TYPE_MUSIC = "music";
	public static final String CARD_TYPE_LIVE = "live";
	public static final String CARD_TYPE_DRAFT = "draft";
	public static final String CARD_TYPE_EXPAND = "expand";
	
	@Expose
	public boolean success;
	@Expose
	public int lastPos;
	@Expose
	public List<Card> cards;
	@Expose
	public List<Banner> op;
	/**
	 * Exposed separately from lastPos, so Gson fills each field from its own JSON key, lastPos or
	 * last_pos; a reply that carries only one of them leaves the other at 0.
	 */
	@Expose
	public int last_pos;
	@Expose
	public List<Card> cateTabs;

	public static class Card implements Serializable{
		/** 序列号id */
		private static final long serialVersionUID = -1227939717518142102L;

		@Expose
		public String ct;
		@Expose
		public String vdt;
		@Expose
		public CoinVideo video;
		@Expose
		public UserInfo user;
		@Expose
		public ContentAdData newsData;
		@Expose
		public MusicCate musicCate;
		@Expose
		public Music music;
		@Expose
		public Live live;
		
		@Expose
		public Transaction transaction;
	}
	
	public class MusicCate implements Serializable{
		@Expose
		public String cateId;
		@Expose
		public String name;
		@Expose
		public String pic;
	}
}
