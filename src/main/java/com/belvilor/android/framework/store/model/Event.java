/*
 * Statistics event row with a nullable Long id, name, parameter string and time, stored through
 * EventDao.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 统计事件
 */
public class Event implements Serializable {

	public Long id;
	public String name;
	public String params;
	public long time;

}
