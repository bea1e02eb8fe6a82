/*
 * Static helpers for desktop shortcuts, the soft keyboard, the clipboard and a main-process check.
 * Shortcut creation is guarded twice: a saved "create_shortcuts" preference flag, then a query of
 * the launcher's favorites provider. That provider's authority is found by scanning installed
 * packages. If neither finds a shortcut, an uninstall broadcast and then an install broadcast are
 * sent, and the flag is saved. The flag is the only state shared between calls. The clipboard
 * helpers reach the system service through the BullApplication singleton, so they need no Context
 * argument.
 */
package com.jx.android.elephant.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

/**
 * 常用工具类。
 */
public class ShortcutsUtil {

	/**
	 * 创建桌面快捷方式。
	 */
	public static void createShortcut(Activity context) {
		try {
			// isCreated is checked first, so once the flag is saved the package scan and provider
			// query are skipped. An exception from any step lands in the catch below, which logs
			// it, and the flag stays unsaved.
			if (!isCreated() && !hasShortcut(context)) {
				// Sends an uninstall broadcast with the same name and launch intent that the
				// install broadcast below uses.
				delShortcut(context);
				// 快捷方式的图标
				Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context,
						R.mipmap.ic_launcher);
				Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				// 不允许重复创建
				shortcutIntent.putExtra("duplicate", false);
				// 快捷方式的图标
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
				// 快捷方式的名称
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));

				// The shortcut opens the package's launcher intent, the same intent delShortcut
				// names, so both broadcasts describe one shortcut.
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
						context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
				context.sendBroadcast(shortcutIntent);
				// The flag is saved right after sendBroadcast, which reports nothing back, so
				// later calls skip creation whether or not the launcher acted on it.
				created();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 删除桌面快捷方式。
	 */
	private static void delShortcut(Activity context) throws Exception {
		Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

		// 快捷方式名称
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		context.sendBroadcast(intent);
	}

	/**
	 * 检测是否存在该快捷方式。
	 */
	private static boolean hasShortcut(Activity context) throws Exception {
		// When no provider matches, the null authority is joined into the URI as the text "null".
		// Any exception from the query propagates to createShortcut.
		String authority = getAuthorityFromPermission(context, "com.android.launcher.permission.READ_SETTINGS");
		Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");

		Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[] { "title" },
				"title=?", new String[] { context.getString(R.string.app_name) }, null);
		// A first row means some favorite's title equals the app name. The cursor is closed on
		// both the found and not-found paths.
		if (cursor != null && cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}

	/**
	 * 获取指定权限限制的Authority。
	 */
	private static String getAuthorityFromPermission(Activity context, String permission) throws Exception {
		if (TextUtils.isEmpty(permission)) {
			return null;
		}
		// GET_PROVIDERS fills info.providers. Packages that declare none leave the array null,
		// hence the check below.
		List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(
				PackageManager.GET_PROVIDERS);
		if (CommonUtil.isEmpty(packInfos)) {
			return null;
		}
		for (PackageInfo info : packInfos) {
			ProviderInfo[] providers = info.providers;
			if (providers != null) {
				for (ProviderInfo provider : providers) {
					// A provider matches on either its read or its write permission. The first
					// match whose authority contains "launcher" wins, in the order the package
					// list is returned.
					if (permission.equals(provider.readPermission)
							|| permission.equals(provider.writePermission)) {
						if (provider.authority.contains("launcher")) {
							return provider.authority;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reads the common boolean preference, defaulting to false when it was never saved.
	 */
	private static boolean isCreated() {
		return PrefsUtil.getCommonBooleanPrefs("create_shortcuts", false);
	}

	private static void created() {
		PrefsUtil.saveCommonBooleanPrefs("create_shortcuts", true);
	}


	/**
	 * 软键盘显示。
	 */
	public static void showSoftInput(Context context, View view) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 隐藏软键盘。
	 */
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			// Flags of 0 hide the keyboard for the window that holds the view, found through its
			// window token.
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Blank input, as judged by StringUtil.isNull, does nothing and shows no toast. Otherwise the
	 * trimmed text is copied. This differs from copyShareText only in the toast message.
	 */
	public static void copy2Clipboard(String text) {
		if (!StringUtil.isNull(text)) {
			ClipboardManager cm = (ClipboardManager) BullApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(text.trim());
			CommonUtil.showToast(BullApplication.getInstance(), R.string.status_copy_clipboard,
					Toast.LENGTH_SHORT);
		}
	}

	public static void copyShareText(String text) {
		if (!StringUtil.isNull(text)) {
			ClipboardManager cm = (ClipboardManager) BullApplication.getInstance().getSystemService(
					Context.CLIPBOARD_SERVICE);
			cm.setText(text.trim());
			CommonUtil.showToast(BullApplication.getInstance(), R.string.status_copy_text_clipboard,
					Toast.LENGTH_SHORT);
		}
	}

	public static String get2Clipboard() {
		ClipboardManager cm = (ClipboardManager) BullApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		// An empty clipboard returns "" rather than null.
		return cm.getText() == null ? "" : cm.getText().toString();
	}


    /**
     * 当前进程是否为主进程。
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Both the pid and the name must match. A secondary process of the same app runs under
            // a name with a suffix after the package name, so it returns false.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                LogUtil.d("-----> app main process start");
                return true;
            }
        }
        return false;
    }

}
