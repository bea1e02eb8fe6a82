/*
 * Static helpers that create and at once show a ProgressDialog from string or resource text, plus
 * a dismiss that never throws. The four-argument calls pass indeterminate as false.
 */
package com.jx.android.elephant.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.belvilor.android.framework.utils.LogUtil;

/**
 * 进度等待对话框工具。
 * 
 */
public class MProgressDialog {

	/**
	 * @param message
	 *            要显示的文字
	 * @return 加载对话框
	 */
	public static ProgressDialog dialog(Context context, String message) {
		return ProgressDialog.show(context, null, message, false);
	}


	public static ProgressDialog dialog(Context context, String title, String message) {
		return ProgressDialog.show(context, title, message, false);
	}

	/**
	 * @param message
	 *            要显示的文字
	 * @return 加载对话框
	 */
	public static ProgressDialog dialog(Context context, int message) {
		// This overload alone also passes cancelable as false, so back cannot close the dialog.
		return ProgressDialog.show(context, null, context.getString(message), false, false);
	}

	/**
	 * @param message
	 *            要显示的文字
	 * @return 加载对话框
	 */
	public static ProgressDialog dialog(Context context, int title,int message) {
		return ProgressDialog.show(context, context.getString(title), context.getString(message), false);
	}

	/**
	 * 关闭对话框
	 * 
	 * @param loadingDlg
	 *            加载对话框
	 */
	public static void dismiss(ProgressDialog loadingDlg) {
		// A null dialog is ignored, and any exception from dismiss is logged and swallowed so
		// callers need no guard of their own.
		if (loadingDlg != null) {
			try {
				loadingDlg.dismiss();
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
}
