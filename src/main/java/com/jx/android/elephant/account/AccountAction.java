/*
 * Single entry point for account operations: each did* method builds one new request action from
 * its arguments and starts it at once. Results never come back as return values, only through the
 * listener that was passed in. The one instance is created lazily by the holder class.
 */
package com.jx.android.elephant.account;

import com.jx.android.elephant.account.action.BindProfileAction;
import com.jx.android.elephant.account.action.BindSnsAction;
import com.jx.android.elephant.account.action.LoginAction;
import com.jx.android.elephant.account.action.LogoutAction;
import com.jx.android.elephant.account.auth.AuthUserInfo;
import com.belvilor.android.framework.utils.LogUtil;

public class AccountAction {

	/**
	 * Holder idiom: instance is built the first time getInstance touches this class, and JVM class
	 * initialization makes that creation happen once.
	 */
	private static class AccountActionHolder {
		private static AccountAction instance = new AccountAction();
	}

	private AccountAction() {
		LogUtil.d("--------create AccountAction--------");
	}

	public static AccountAction getInstance() {
		return AccountActionHolder.instance;
	}

	/**
	 * 登录
	 */
	public void didLogin(AuthUserInfo mUserInfo, LoginAction.OnLoginListener listener) {
		// A fresh action per call, so two overlapping logins do not share fields; the outcome
		// reaches listener asynchronously.
		LoginAction action = new LoginAction(mUserInfo, listener);
		action.doAction();
	}

	/**
	 * 绑定SNS账户
	 */
	public void didBindSNS(String type, AuthUserInfo mUserInfo, BindSnsListener listener) {
		BindSnsAction action = new BindSnsAction(type, mUserInfo, listener);
		action.doAction();
	}

	/**
	 * 退出登录
	 */
	public void didLogout(LogoutAction.OnLogoutListener listener) {
		LogoutAction action = new LogoutAction(listener);
		action.doAction();
	}

	/**
	 * 绑定profile
	 * 
	 * @param profileId
	 */
	public void didProfile(String profileId, BindProfileAction.OnBindProfileListener listener) {
		BindProfileAction action = new BindProfileAction(profileId, listener);
		action.doAction();
	}
}
