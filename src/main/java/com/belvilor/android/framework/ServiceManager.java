/*
 * Static entry point that returns the shared request and update service singletons through each
 * class's own getInstance.
 */
package com.belvilor.android.framework;

import com.belvilor.android.framework.lib.RequestService;
import com.belvilor.android.framework.update.UpdateService;

/**
 * 框架服务入口
 */
public class ServiceManager {

	public static RequestService getRequestService() {
		return RequestService.getInstance();
	}

	public static UpdateService getUpdateService() {
		return UpdateService.getInstance();
	}
}
