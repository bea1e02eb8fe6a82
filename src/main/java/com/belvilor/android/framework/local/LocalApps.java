/*
 * Static entry point whose upload method has an empty body, so calls have no effect.
 */
package com.belvilor.android.framework.local;

import android.content.Context;

/**
 * 上报本机应用列表。上报地址不在代码中，这里不上报任何内容。
 */
public class LocalApps {

	public static void uploadLocalApps(Context context) {
	}
}
