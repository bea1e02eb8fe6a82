/*
 * Common base for the framework's greenDAO DAOs; adds save, which inserts an entity or replaces
 * the row that already holds its primary key.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 框架中DAO的基类
 */
public abstract class SimpleDao<T, K> extends AbstractDao<T, K> {

	public SimpleDao(DaoConfig config) {
		super(config);
	}

	public SimpleDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * 插入，主键已存在时替换
	 */
	public void save(T t) {
		insertOrReplace(t);
	}
}
