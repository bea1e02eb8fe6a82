/*
 * Picks the third-party auth implementation for a type code and runs it, forwarding its result to
 * the caller's listener through a wrapper that drops calls when that listener is null.
 */
package com.jx.android.elephant.account.auth;

import android.app.Activity;

import com.jx.android.elephant.account.auth.thirdparty.AliAuth;
import com.jx.android.elephant.account.auth.thirdparty.SinaAuth;
import com.jx.android.elephant.account.auth.thirdparty.TencentAuth;
import com.jx.android.elephant.account.auth.thirdparty.WeixinAuth;

public class AuthHandler {

	/**
	 * Codes "01", "03" and "02" return shared getInstance objects, while "04" builds a new AliAuth
	 * each time. Any other code, null included, throws IllegalArgumentException before any auth
	 * starts.
	 */
	private IAuth createAuth(Activity mActivity, String type) {
		IAuth iAuth;
		if ("01".equals(type)) {
			iAuth = TencentAuth.getInstance();
		} else if ("03".equals(type)) {
			iAuth = SinaAuth.getInstance();
		} else if ("02".equals(type)) {
			iAuth = WeixinAuth.getInstance();
		} else if ("04".equals(type)) {
			iAuth = new AliAuth();
		} else {
			throw new IllegalArgumentException("auth type error!!!");
		}
		return iAuth;
	}

	public void auth(final Activity mActivity, String type, final OnAuthListener ls) {
		createAuth(mActivity, type).auth(mActivity, new OnAuthListener() {
			@Override
			public void authSuccess(AuthUserInfo userInfo) {
				if (ls != null) {
					ls.authSuccess(userInfo);
				}
			}

			@Override
			public void authFail(int error) {
				if (ls != null) {
					ls.authFail(error);
				}
			}
		});
	}
}
