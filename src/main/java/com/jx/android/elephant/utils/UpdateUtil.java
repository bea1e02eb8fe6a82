/*
 * Checks for an app update over HTTP and shows the result. checkBackgroundDate stores the activity
 * and the settings flag before calling start(). The request layer then builds the URL through
 * generalUrl and reports back through onSuccess, onError or onAuthFailure. On success, one
 * leftover downloaded APK is deleted first. The update service then parses the response, and any
 * newer version gets a non-cancelable dialog whose buttons start a download or close the activity.
 * Because the callbacks read the stored fields, a check must begin with checkBackgroundDate.
 */
package com.jx.android.elephant.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.dialog.DownloadDialog;
import com.jx.android.elephant.ui.MainActivity;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.update.PartnerVertion;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.io.File;

import unnamed.RequestError;

public class UpdateUtil extends StringRequestWrapper {

	private Activity context;
	private boolean fromSettings;

	@Override
	protected String generalUrl() {
		ParamBuilder pb = new ParamBuilder();
		pb.append("app", Config.CLIENT_TAG);
		pb.append("versionCode", Application.getInstance().getVersionCode());
		// The launch count falls back to 1 when it was never saved.
		pb.append("launchCount", PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1));
		return  WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().UPDATE_URL);
	}

	@Override
	protected void onAuthFailure(int authCode) {
		// Only code 403 logs the user out. Any other auth code is ignored.
		if(authCode == 403) {
			BullApplication.getInstance().logout("");
		}
	}

	@Override
	protected void onError(int errorCode, RequestError errorMsg) {

	}

	@Override
	protected void onSuccess(String result) {
		if (!fromSettings) {
			// Only automatic checks set this MainActivity flag. Checks started from settings leave
			// it untouched.
			MainActivity.hasShowUpdate = true;
		}
		// Cleanup runs before the dialog can start a new download into the same directory.
		checkPreDownloadApk(context);
		checkUpdate(context, result, fromSettings);
	}

	public void checkBackgroundDate(Activity context, boolean fromSettings) {
		this.context = context;
		this.fromSettings = fromSettings;
		start();
	}

	private void checkPreDownloadApk(Activity context) {
		try {
			// If listFiles returns null, the loop throws NullPointerException. That is a
			// RuntimeException, so it is logged.
			File[] files = context.getFilesDir().listFiles();
			for (File file : files) {
				String fileName = file.getName();
				if (file.isFile() && fileName.contains(Config.CLIENT_TAG) && fileName.endsWith(".apk")) {
					FileHelper.delete(file.getAbsolutePath());
					// Returns after the first match. With TAG_3.apk and TAG_5.apk present, only
					// whichever is listed first is removed on this run.
					return;
				}
			}
		} catch (RuntimeException e) {
			LogUtil.e(e);
		}
	}

	private void checkUpdate(final Activity context, String response, boolean fromSettings) {
	    // A null result means no update is offered.
	    final PartnerVertion version = ServiceManager.getUpdateService().checkVersionSync(response);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (fromSettings) {
			// The dto field records 1 when an update was found and 0 otherwise.
			Analytics.getInstance().event("esetting", "type:vercheck",
					"dto:" + (version == null ? 0 : 1));
		}
		if (version != null) {
			builder.setCancelable(false).setTitle("升级提示");
			LinearLayout dailogll = new LinearLayout(context);
			dailogll.setOrientation(LinearLayout.VERTICAL);
			ScrollView scrollView = new ScrollView(context);
			scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			TextView tv = new TextView(context);
			// Turns each two-character sequence of a backslash and n into a real line break.
			tv.setText(version.description.replace("\\n", "\n"));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setPadding(20, 20, 20, 20);
			tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			scrollView.addView(tv);
			dailogll.addView(scrollView);
			builder.setView(dailogll);
			builder.setPositiveButton(R.string.app_sure, (dialog, which) -> {
				dialog.dismiss();
				try {
					// For remoteVersionCode 120 this gives filesDir/TAG_120.apk. An existing copy
					// is deleted so the download starts from an empty file.
					String apkFile = context.getFilesDir().getAbsolutePath() + File.separator
							+ Config.CLIENT_TAG + "_" + version.remoteVersionCode + ".apk";
					File file = new File(apkFile);
					if (file.exists()) {
						if (file.exists()) {
							FileHelper.delete(apkFile);
						}
					}
					new DownloadDialog(context).showDialog(apkFile);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			});
			builder.setNegativeButton(R.string.app_cancel, (dialog, which) -> {
				dialog.dismiss();
				try {
					// A mandatory update that is declined closes the calling activity.
					if (version.mustUpdate) {
						context.finish();
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
			});
			// Showing a dialog on a finishing activity can fail with a window token error, so it
			// is skipped then.
			if (!context.isFinishing()) {
				builder.create().show();
			}
		} else if (fromSettings) {
			// Only a settings check reports that no update exists.
			CommonUtil.showToast(context, "当前已经是最新版本", Toast.LENGTH_LONG);
		}
	}

}
