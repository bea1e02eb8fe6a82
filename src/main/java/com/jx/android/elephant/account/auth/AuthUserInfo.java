/*
 * Holds the identity returned by a third-party auth; LoginAction sends its snsId, type,
 * profileUrl, nickname and unionid, and BindSnsAction sends its token.
 */
package com.jx.android.elephant.account.auth;

public class AuthUserInfo {

	public String type;// 第三方平台标识
	public String unionid;// 联合ID
	public String snsId;// 第三方平台的唯一标识
	public String token;// 认证后的token
	public String uid;// 应用内的uId
	public String secret;
	public String nickname;
	public String profileUrl;
	public long expiresIn;

	public AuthUserInfo() {}

	/**
	 * uid is not set here; the no-arg constructor leaves every field null or zero.
	 */
	public AuthUserInfo(String type, String snsId, String nickname, String profileUrl, String token, String secret, String unionid, long expiresIn) {
		this.type = type;
		this.snsId = snsId;
		this.nickname = nickname;
		this.profileUrl = profileUrl;
		this.token = token;
		this.secret = secret;
		this.unionid = unionid;
		this.expiresIn = expiresIn;
	}
}
