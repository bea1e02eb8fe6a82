/*
 * Shows five push-notification switches, loads their current values from the server when the
 * screen opens, and syncs each toggle back as its own POST request. The load task writes the
 * switches with setCheckedNoCallback, so filling them in does not fire onChanged or send anything
 * back. A user toggle goes through onChanged and doSubmit, which show a shared progress dialog and
 * start a SetNotifyTask. That task's callbacks dismiss the dialog and, on any failure, silently
 * flip the switch back. Both request classes hold the activity weakly and do nothing once it is
 * gone or finishing.
 */
package com.jx.android.elephant.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.content.SettingsNotifyContent;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.jx.android.elephant.ui.widget.SlipButton;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import android.support.annotation.NonNull;
import unnamed.RequestError;

public class SettingNotifyActivity extends BaseTitleBarActivity implements View.OnClickListener,
		SlipButton.OnChangedListener {

	private RelativeLayout mErrorTipLayout;
	private SlipButton mVoteSlipBtn;
	private SlipButton mGiftSlipBtn;

	private SlipButton mAttendSlipBtn;

	private SlipButton mCommentSlipBtn;
	private SlipButton mPublishSlipBtn;

	/**
	 * These strings do two jobs: each is the POST parameter key, and dismissDialog uses it to find
	 * the switch to restore. Their values match the SettingsNotifyContent fields read on load
	 * (vote, gift, follow, comment, subscribe).
	 */
	private static String TYPE_VOTE = "vote";
	private static String TYPE_GIFT = "gift";
	private static String TYPE_ATTEND = "follow";
	private static String TYPE_COMMENT = "comment";
	private static String TYPE_PUBLISH = "subscribe";

	/**
	 * Created on the first submit and reused afterwards; while it is showing, doSubmit treats a
	 * sync as still in flight.
	 */
	private ProgressDialog mDialog;

	@Override
	public String getRefer() {
		return "page_set_notify";
	}

	@Override
	protected void onCreate(@NonNull Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_set_notify);
		initTitleBar().setTitle(R.string.set_notify_title);
		initView();
		// Must run after initView, because the load callbacks write into the switch and error-tip
		// fields.
		new LoadSettingsTask(this).start();
	}

	private void initView() {
		mErrorTipLayout = (RelativeLayout) findViewById(R.id.rlayout_error_tip);
		mVoteSlipBtn = (SlipButton) findViewById(R.id.slip_vote);
		mGiftSlipBtn = (SlipButton) findViewById(R.id.slip_gift);
		mAttendSlipBtn = (SlipButton) findViewById(R.id.slip_attend);
		mCommentSlipBtn = (SlipButton) findViewById(R.id.slip_comment);
		mPublishSlipBtn = (SlipButton) findViewById(R.id.slip_publish);

		mErrorTipLayout.setOnClickListener(this);
		mVoteSlipBtn.setOnChangedListener(this);
		mGiftSlipBtn.setOnChangedListener(this);
		mAttendSlipBtn.setOnChangedListener(this);
		mCommentSlipBtn.setOnChangedListener(this);
		mPublishSlipBtn.setOnChangedListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onChanged(View v, boolean checkState) {
		if (v == mVoteSlipBtn) {
			doSubmit(checkState, TYPE_VOTE);
		} else if (v == mGiftSlipBtn) {
			doSubmit(checkState, TYPE_GIFT);
		} else if (v == mAttendSlipBtn) {
			doSubmit(checkState, TYPE_ATTEND);
		} else if (v == mCommentSlipBtn) {
			doSubmit(checkState, TYPE_COMMENT);
		} else if (v == mPublishSlipBtn) {
			doSubmit(checkState, TYPE_PUBLISH);
		}
	}

	private void doSubmit(boolean checkState, String type) {
		// On later calls, if the dialog is already showing, this toggle is dropped before any
		// request is built.
		if (null == mDialog) {
			mDialog = MProgressDialog.dialog(SettingNotifyActivity.this, "同步中...");
		} else {
			if (mDialog.isShowing()) {
				return;
			}
			mDialog.show();
		}

		new SetNotifyTask(checkState, type, this).post();
	}

	/**
	 * Each toggle gets one request; it keeps the submitted state and type so its callbacks know
	 * which switch to restore and to what.
	 */
	private static class SetNotifyTask extends GsonRequestWrapper<ResultInfoContent> {

		private boolean mCheckState;
		private String mType;
		/**
		 * Held weakly so a pending request does not keep a closed screen alive; every callback
		 * checks it for null or finishing first.
		 */
		private WeakReference<SettingNotifyActivity> mWeak;

		private SetNotifyTask(boolean checkState, String type, SettingNotifyActivity activity) {
			mCheckState = checkState;
			mType = type;
			mWeak = new WeakReference<>(activity);
		}

		public void post() {
			// When StringUtil.isNull reports the type as empty, no request is started.
			if (StringUtil.isNull(mType)) {
				return;
			}
			// request method 1 is POST
			start(1, ResultInfoContent.class);
		}

		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().SYNC_SETTING_NOTIFY;
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			// Starts from the shared base parameters for this URL and adds one entry; for example,
			// turning the gift switch on adds gift=true.
			ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
			params.put(mType, String.valueOf(mCheckState));
			return params;
		}

		@Override
		protected int getTimeOutMs() {
			return 5000;
		}

		@Override
		protected void onAuthFailure(int errCode) {
			SettingNotifyActivity activity = mWeak.get();
			if (null == activity || activity.isFinishing()) {
				return;
			}
			dismissDialog(false, mType, activity);
		}

		/**
		 * The dialog is dismissed on every outcome. On failure, the matching switch is set to the
		 * opposite of the submitted state: if vote was turned on (mCheckState true), it goes back
		 * to false. The no-callback setter keeps this revert from starting another request.
		 */
		private void dismissDialog(boolean success, String type, SettingNotifyActivity activity) {
			activity.mDialog.dismiss();
			if (!success && null != type) {
				if (TYPE_VOTE.equals(type)) {
					activity.mVoteSlipBtn.setCheckedNoCallback(mCheckState ? false : true);
				} else if (TYPE_GIFT.equals(type)) {
					activity.mGiftSlipBtn.setCheckedNoCallback(mCheckState ? false : true);
				} else if (TYPE_ATTEND.equals(type)) {
					activity.mAttendSlipBtn.setCheckedNoCallback(mCheckState ? false : true);
				} else if (TYPE_COMMENT.equals(type)) {
					activity.mCommentSlipBtn.setCheckedNoCallback(mCheckState ? false : true);
				} else if (TYPE_PUBLISH.equals(type)) {
					activity.mPublishSlipBtn.setCheckedNoCallback(mCheckState ? false : true);
				}
			}
		}

		@Override
		protected void onError(int errCode, RequestError err) {
			SettingNotifyActivity activity = mWeak.get();
			if (null == activity || activity.isFinishing()) {
				return;
			}
			dismissDialog(false, mType, activity);
			UIUtils.INSTANCE.showShortMessage(activity, R.string.set_notify_fail);
		}

		@Override
		protected void onSuccess(ResultInfoContent t) {
			SettingNotifyActivity activity = mWeak.get();
			if (null == activity || activity.isFinishing()) {
				return;
			}
			// A null body or success=false counts as failure. The switch is reverted and the
			// server's msg is shown if it is non-empty; otherwise the default failure text is
			// shown.
			if (null == t || !t.success) {
				dismissDialog(false, mType, activity);
				String msg = t != null && StringUtil.isNotNull(t.msg) ? t.msg
						: activity.getString(R.string.set_notify_fail);
				UIUtils.INSTANCE.showShortMessage(activity, msg);
			} else {
				dismissDialog(true, mType, activity);
			}
		}
	}

	/**
	 * A single GET request, started from onCreate, that reads the saved state of all five
	 * switches.
	 */
	private static class LoadSettingsTask extends GsonRequestWrapper<SettingsNotifyContent> {

		private WeakReference<SettingNotifyActivity> mWeak;

		private LoadSettingsTask(SettingNotifyActivity activity) {
			mWeak = new WeakReference<>(activity);
		}

		public void start() {
			start(SettingsNotifyContent.class);
		}

		@Override
		protected String generalUrl() {
			// The ParamBuilder gets no extra entries here, so the URL carries only whatever
			// parseGetUrl adds by itself.
			ParamBuilder pb = new ParamBuilder();

			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_SETTING_NOTIFY);
		}

		@Override
		protected void onAuthFailure(int errCode) {
			SettingNotifyActivity activity = mWeak.get();
			if (null == activity || activity.isFinishing()) {
				return;
			}
			// Auth failure and request error are handled the same way: the error tip is shown with
			// the same fixed string.
			activity.mErrorTipLayout.setVisibility(View.VISIBLE);
			TextView tv = (TextView) activity.findViewById(R.id.tv_error_tip);
			tv.setText(R.string.s_video_diamond_error);
		}

		@Override
		protected void onError(int errCode, RequestError err) {
			SettingNotifyActivity activity = mWeak.get();
			if (null == activity || activity.isFinishing()) {
				return;
			}
			activity.mErrorTipLayout.setVisibility(View.VISIBLE);
			TextView tv = (TextView) activity.findViewById(R.id.tv_error_tip);
			tv.setText(R.string.s_video_diamond_error);
		}

		@Override
		protected void onSuccess(SettingsNotifyContent t) {
			SettingNotifyActivity activity = mWeak.get();
			if (null == activity || activity.isFinishing()) {
				return;
			}
			// If the server gives no usable result, the switches keep their layout defaults and
			// only the error tip changes.
			if (null == t || !t.success) {
				String msg = t != null && StringUtil.isNotNull(t.msg) ? t.msg
						: activity.getString(R.string.s_video_diamond_error);
				activity.mErrorTipLayout.setVisibility(View.VISIBLE);
				TextView tv = (TextView) activity.findViewById(R.id.tv_error_tip);
				tv.setText(msg);
			} else {
				// Hides the error tip and applies each flag without callbacks, so the initial load
				// does not post the same values back.
				activity.mErrorTipLayout.setVisibility(View.GONE);
				activity.mVoteSlipBtn.setCheckedNoCallback(t.vote);
				activity.mGiftSlipBtn.setCheckedNoCallback(t.gift);
				activity.mAttendSlipBtn.setCheckedNoCallback(t.follow);
				activity.mCommentSlipBtn.setCheckedNoCallback(t.comment);
				activity.mPublishSlipBtn.setCheckedNoCallback(t.subscribe);
			}
		}
	}
}
