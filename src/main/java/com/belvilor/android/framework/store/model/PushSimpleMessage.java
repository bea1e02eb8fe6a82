/*
 * A received push, stored through PushSimpleMessageDao so duplicates can be dropped.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 已收到的推送（去重）
 */
public class PushSimpleMessage implements Serializable {

	public String pushId;
	public int pushSource;
	public long time;

	public PushSimpleMessage() {
	}

	/**
	 * Fills all three fields; time is whatever value the caller passes.
	 */
	public PushSimpleMessage(String pushId, int pushSource, long time) {
		this.pushId = pushId;
		this.pushSource = pushSource;
		this.time = time;
	}

}
