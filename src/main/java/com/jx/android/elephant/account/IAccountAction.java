/*
 * Common start method for account requests; a caller triggers the request with doAction and then
 * waits for listener callbacks.
 */
package com.jx.android.elephant.account;

public interface IAccountAction {

	/**
	 * 执行账户动作
	 */
	void doAction();
}
