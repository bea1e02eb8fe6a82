/*
 * Country list reply: a success flag and groups of countries, each group keyed by a first
 * character and holding entries with an id, Chinese and English names, a code, an image and their
 * own first character.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

/**
 * 国家列表
 *
 */
public class CountryCodeContent extends DataContent{

	@Expose
	public boolean success;
	
	@Expose
	public List<CountryList> datas;
	
	public class CountryList {
		@Expose
		public String firstChar;
		@Expose
		public List<CountryInfo> countrys;
	}

	public class CountryInfo {
		@Expose
		public String countryId;
		@Expose
		public String chinese;
		@Expose
		public String englist;
		@Expose
		public String code;
		@Expose
		public String image;
		@Expose
		public String firstChar;
	}
	
}
