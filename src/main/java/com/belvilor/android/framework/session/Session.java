/*
 * Keeps the current user in memory and mirrors it to the userinfo table, which every write clears
 * before inserting, so it holds at most one row. The in-memory copy is loaded lazily from that
 * table on first read. Reads and writes go through synchronized methods, and storage errors are
 * logged, leaving the in-memory value as set.
 */
package com.belvilor.android.framework.session;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

/**
 * 当前用户。用户保存在数据库userinfo表中（只保留一条），启动后第一次读取时恢复。
 * 未登录时是只有sid的匿名用户。
 */
public class Session {

	private static Session instance;

	/**
	 * Cache of the stored user; null means either logged out or not yet read from the database.
	 */
	private UserInfo mUserInfo;

	private Session() {
	}

	public static synchronized Session getInstance() {
		if (instance == null) {
			instance = new Session();
		}
		return instance;
	}

	private UserInfoDao getUserInfoDao() {
		return (UserInfoDao) DaoManager.getInstance().getDao(UserInfo.class);
	}

	/**
	 * 登录（或换成匿名用户），并保存
	 */
	public synchronized void login(UserInfo userInfo) {
		mUserInfo = userInfo;
		// login(null) clears the field and deletes all rows without inserting, which has the same
		// effect as logout.
		save(userInfo);
	}

	/**
	 * 退出登录，清除保存的用户
	 */
	public synchronized void logout() {
		mUserInfo = null;
		try {
			getUserInfoDao().deleteAll();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 用户信息有变化时保存
	 */
	public synchronized void updateUserinfo(UserInfo userInfo) {
		// Unlike login, a null user is ignored here, so this can never clear the session.
		if (userInfo == null) {
			return;
		}
		mUserInfo = userInfo;
		save(userInfo);
	}

	private void save(UserInfo userInfo) {
		try {
			UserInfoDao dao = getUserInfoDao();
			// Clearing first keeps the table at one row at most.
			dao.deleteAll();
			if (userInfo != null) {
				dao.insert(userInfo);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 当前用户，没有时为null
	 */
	public synchronized UserInfo getCurUserInfo() {
		if (mUserInfo == null) {
			try {
				// Runs while the cache is null, so with no stored user every call queries the
				// table again.
				List<UserInfo> users = getUserInfoDao().loadAll();
				if (users != null && !users.isEmpty()) {
					mUserInfo = users.get(0);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		return mUserInfo;
	}

	/**
	 * 当前用户，没有时抛出IllegalUserException
	 */
	public UserInfo getUserInfo() throws IllegalUserException {
		// Not synchronized itself, but getCurUserInfo is, so the read is consistent.
		UserInfo userInfo = getCurUserInfo();
		if (userInfo == null) {
			throw new IllegalUserException("no user in session");
		}
		return userInfo;
	}

	/**
	 * 已登录（非匿名用户）
	 */
	public boolean isLogined() {
		UserInfo userInfo = getCurUserInfo();
		// An anonymous sid-only user counts as not logged in.
		return userInfo != null && !userInfo.isSidUser();
	}

	public boolean isCurrentUser(String uid) {
		UserInfo userInfo = getCurUserInfo();
		// A null or empty uid never matches, as decided by StringUtil.isNotNull.
		return userInfo != null && StringUtil.isNotNull(uid) && uid.equals(userInfo.uid);
	}

	/**
	 * 应用自己的根目录
	 */
	public String getRootPath() {
		return FileHelper.getRootPath();
	}
}
