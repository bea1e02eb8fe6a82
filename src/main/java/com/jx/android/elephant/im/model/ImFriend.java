/*
 * Serializable friend entry with a Gson-mapped pinyin, name, picture and uid, plus an index letter
 * taken from the pinyin and cached on first use.
 */
package com.jx.android.elephant.im.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;

/**
 * IM 好友
 * 
 */
public class ImFriend implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String pinyin;

	@Expose
	public String nickName;

	@Expose
	public String picAddress;

	@Expose
	public String uid;
	
	private String firstLetter;
	
	public String getFirstLetter() {
		if (StringUtil.isNotNull(firstLetter)) {
			return firstLetter;
		}
		// pinyin must be non-null and non-empty here. "Zhang" gives "z", "1abc" gives "#", and the
		// result is cached for later calls.
		String letter = pinyin.substring(0, 1).toLowerCase();
		if (letter.matches("[a-z]")) {
			firstLetter = letter;
		} else {
			firstLetter =  "#";
		}
		
		return firstLetter;
	}
}
