// Written for the missing progress dialog (download, parse and compile progress on a 0..max scale).
package com.jx.android.elephant.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.belvilor.android.framework.utils.LogUtil;

/**
 * 带进度条的等待对话框, 不可取消.
 */
public class CommonProgressDialog extends ProgressDialog {

	private Context mContext;

	public CommonProgressDialog(Context context) {
		super(context);
		mContext = context;
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 页面存活且未显示时才显示
	 */
	public void showDialog() {
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		if (!isShowing()) {
			show();
		}
	}

	public void disMisDialog() {
		if (isShowing()) {
			try {
				dismiss();
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
}
