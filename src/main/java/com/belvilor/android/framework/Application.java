/*
 * Holds the process-wide application object in a static field set during onCreate, so static
 * callers such as Config can read this app's version data without a Context. Both version getters
 * share one package lookup and turn its failure into 0 or an empty string, and a static helper
 * checks the running-services list for a class name.
 */
package com.belvilor.android.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belvilor.android.framework.utils.LogUtil;

import java.util.List;

/**
 * 框架的Application，应用的Application继承它
 */
public class Application extends android.app.Application {

	/**
	 * Null until onCreate runs, so getInstance returns null before then.
	 */
	private static Application instance;

	public static Application getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	public String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * Looks up this app's own package; a lookup failure is logged and becomes null, which both
	 * getters map to their defaults.
	 */
	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e);
			return null;
		}
	}

	/**
	 * 服务是否在运行
	 */
	public static boolean isRuningService(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		// Integer.MAX_VALUE sets no cap on how many entries are returned.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service != null && className.equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}
}
