/*
 * Receives the outcome of an auth run: the user info on success, or an int error code on failure.
 */
package com.jx.android.elephant.account.auth;

public interface OnAuthListener {

	public void authSuccess(AuthUserInfo userInfo);

	public void authFail(int error);
}
