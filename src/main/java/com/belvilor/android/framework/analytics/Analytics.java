/*
 * Records usage events by inserting each one as a row through the event DAO. flush later reads
 * them all back, writes them to the debug log as tab-separated lines after an optional client-info
 * header, then deletes exactly the rows it read. flush is synchronized, so two flushes cannot log
 * and delete the same batch; database errors on either path are logged and swallowed.
 */
package com.belvilor.android.framework.analytics;

import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.Event;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.List;

/**
 * 统计：事件先存入event表，flush时带上客户端信息输出并清除。
 * 统计服务器的地址不在代码中，flush只写日志。
 */
public class Analytics {

	private static final String EVENT_PAGE = "page";

	private static Analytics instance;
	/**
	 * Optional; when null, flush logs the events with no header line.
	 */
	private AbstractClientInfo mClientInfo;

	public static synchronized Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	public AbstractClientInfo getClientInfo() {
		return mClientInfo;
	}

	public void setClientInfo(AbstractClientInfo clientInfo) {
		mClientInfo = clientInfo;
	}

	/**
	 * 记录事件，params形如 key:value
	 */
	public void event(String name, String... params) {
		Event event = new Event();
		event.name = name;
		event.params = join(params);
		event.time = System.currentTimeMillis();
		try {
			getEventDao().insert(event);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 记录页面展示
	 */
	public void onPageStart(String page, String... params) {
		// Puts "page:<name>" first, e.g. onPageStart("home", "from:push") stores name "page" with
		// params "page:home\tfrom:push".
		String[] all = new String[params.length + 1];
		all[0] = "page:" + page;
		System.arraycopy(params, 0, all, 1, params.length);
		event(EVENT_PAGE, all);
	}

	/**
	 * 送出暂存的事件
	 */
	public synchronized void flush() {
		try {
			EventDao dao = getEventDao();
			List<Event> events = dao.loadAll();
			// An empty table means nothing is logged and nothing is deleted.
			if (events.isEmpty()) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			if (mClientInfo != null) {
				sb.append(mClientInfo.getHeader()).append('\n');
			}
			for (Event event : events) {
				sb.append(event.time).append('\t').append(event.name).append('\t').append(event.params).append('\n');
			}
			LogUtil.d(sb.toString());
			// Deletes only the list it loaded, so events inserted while the text was being built
			// stay for the next flush.
			dao.deleteInTx(events);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	private EventDao getEventDao() {
		return (EventDao) DaoManager.getInstance().getDao(Event.class);
	}

	/**
	 * Tab-joins the params; null or empty input gives "", and {"a:1","b:2"} gives "a:1\tb:2".
	 */
	private static String join(String[] params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (String param : params) {
				if (sb.length() > 0) {
					sb.append('\t');
				}
				sb.append(param);
			}
		}
		return sb.toString();
	}
}
