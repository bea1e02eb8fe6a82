/*
 * Runs a phone-and-password login screen: it checks the input, posts the credentials, and on
 * success stores the user in the Session and opens MainActivity. onCreate builds the views and
 * wires the click handlers. Tapping login runs doLogin, which validates the fields, shows a
 * progress dialog and starts LoginRequestWrapper. The wrapper's callbacks hide that dialog and
 * either show a failure message or log the user in. After login, users whose source is "02" or
 * "04" see a bind dialog first; everyone else goes straight to bindSuccess, which starts the
 * config and push tasks and then finishes this screen.
 */
package com.jx.android.elephant.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.UserInfoContent;
import com.jx.android.elephant.dialog.CommonDialog;
import com.jx.android.elephant.push.task.PushBindTask;
import com.jx.android.elephant.task.ServiceConfigTask;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.utils.UIUtils;
import com.jx.android.elephant.utils.UpdateUtil;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import unnamed.RequestError;

/**
 * 登录页
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView mLoginTv, mUserRegistTv;

	private TextView mLoginPhoneEdt, mAgreementTv , mForgetPwdTv;
	private EditText mPwdEdt;
	private ProgressDialog mLoginProBar;

	private CheckBox mLoginCb;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast; zero means none yet,
	 * and onBackPressed compares the current time against it.
	 */
	private long mBackPressedTime;

	/**
	 * Created once by showBindSNSDialog and reused, so its message and button action stay fixed by
	 * the source given on the first call.
	 */
	private CommonDialog mBindDialog;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this be started from a Context that is not an Activity.
	 */
	public static void invoke(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public String getRefer() {
		return "login";
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layer_login);
		fullScreenWithText();
		ImageLoaderUtil.loadImage(R.mipmap.bg_login, (ImageView) findViewById(R.id.iv_bg));
		initView();
		registerListeners();
		BullApplication.getInstance().checkSuSpect();
		// The flag is cleared before the dialog is shown, so the notice appears once per time the
		// flag is set.
		if (PrefsUtil.getCommonBooleanPrefs("sp_force_account", false)) {
			PrefsUtil.saveCommonBooleanPrefs("sp_force_account", false);
			UIUtils.INSTANCE.showYesNoDialog(this, getString(R.string.live_account_logout), new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
	}

	private void initView() {
		mLoginTv = (TextView)findViewById(R.id.tv_login);
		mLoginPhoneEdt = (TextView)findViewById(R.id.edt_login_phone);
		mLoginCb = (CheckBox)findViewById(R.id.cb_agreement);
		mAgreementTv = (TextView)findViewById(R.id.tv_login_agreement);
		mUserRegistTv = (TextView)findViewById(R.id.tv_user_regist);
		mForgetPwdTv = (TextView)findViewById(R.id.tv_forget_pwd);
		mPwdEdt = (EditText)findViewById(R.id.edt_login_pwd);
		TextView mVersionTv = (TextView)findViewById(R.id.tv_version);
		mVersionTv.setText(String.format(getString(R.string.s_version), BullApplication.getInstance().getVersionName()));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Pushes the login block down by 15% of the screen height, e.g. 1920 px gives a top margin
		// of 288 px.
		params.setMargins(0, (int) (ScreenUtil.getScreenHeight(this) * 0.15), 0, 0);
		findViewById(R.id.ll_login).setLayoutParams(params);
		new UpdateUtil().checkBackgroundDate(this, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 158 with RESULT_OK continues to MainActivity; any other result leaves
		// this screen open.
		if (requestCode == 158 && resultCode == RESULT_OK) {
			MainActivity.invoke(this);
			this.finish();
		}
	}

	private void registerListeners() {
		mLoginTv.setOnClickListener(this);
		mAgreementTv.setOnClickListener(this);
		mForgetPwdTv.setOnClickListener(this);
		mUserRegistTv.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == mLoginTv) {
			doLogin();
		} else if (v == mForgetPwdTv) {
			ReSetPwdActivity.invoke(this);
		} else if (v == mAgreementTv) {
			Message str = new Message();
			str.url = WaquAPI.getInstance().FIRE_BULL_AGREEMENT_URL;
			str.title = getString(R.string.fire_bull_agreement);
			str.refer = "p_fire_agreement";
			CommonWebviewActivity.invoke(this, str);
		} else if (v == mUserRegistTv) {
			UserRegistActivity.invoke(this);
		}
	}

	private void doLogin() {
		String phone = mLoginPhoneEdt.getText().toString().trim();
		if (StringUtil.isNull(phone)) {
			UIUtils.INSTANCE.showShortMessage(mLoginPhoneEdt, R.string.login_phone_empty_tip);
			return;
		}

		// 密码
		String pwd = mPwdEdt.getText().toString().trim();
		// The password is trimmed, so an all-space entry counts as empty; like the other tips,
		// this one is anchored on the phone field.
		if (StringUtil.isNull(pwd)) {
			UIUtils.INSTANCE.showShortMessage(mLoginPhoneEdt, R.string.s_input_pwd_tip);
			return;
		}

		// The agreement box must be ticked before any request is sent.
		if (!mLoginCb.isChecked()) {
			UIUtils.INSTANCE.showShortMessage(mLoginPhoneEdt, R.string.s_user_agreement_tip);
			return;
		}

		// The dialog is shown before the request starts, and each wrapper callback hides it while
		// the activity is still alive.
		showProDialog(getString(R.string.login_phone_ing));
		new LoginRequestWrapper(this, phone, pwd).start(1, UserInfoContent.class);
	}

	/**
	 * Static, holding the activity only through a WeakReference, so a pending request does not
	 * keep a closed screen in memory; every callback checks that the activity still exists and is
	 * not finishing.
	 */
	private static class LoginRequestWrapper extends GsonRequestWrapper<UserInfoContent> {

		private WeakReference<LoginActivity> mOwner;
		private String pwd;
		private String loginPhone;

		private LoginRequestWrapper(LoginActivity activity, String phone, String pwd) {
			mOwner = new WeakReference<>(activity);
			this.pwd = pwd;
			this.loginPhone = phone;
		}

		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().USER_MOBILE_LOGIN;
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			// Stays null when the activity is gone or finishing, so no parameters are built for a
			// dead screen.
			ArrayMap<String, String> params = null;
			LoginActivity activity = mOwner.get();
			if (activity != null && !activity.isFinishing()) {
				params = PostParams.getPostParams(generalUrl());
				params.put("phone", loginPhone);
				// The password is added only when non-empty and is passed through CoreUtil.ms
				// before it is sent.
				if (StringUtil.isNotNull(pwd)) {
					params.put("passwd", CoreUtil.ms(pwd, ""));
				}
			}
			return params;
		}

		@Override
		protected int getTimeOutMs() {
			return 10 * 1000;
		}

		@Override
		protected void onAuthFailure(int errorType) {
			errorTip(errorType);
		}

		@Override
		protected void onError(int errorType, RequestError error) {
			errorTip(errorType);
		}

		/**
		 * Auth failures and other errors both end up here and show the same generic message;
		 * errorType is not used.
		 */
		private void errorTip(int errorType) {
			LoginActivity activity = mOwner.get();
			if (activity != null && !activity.isFinishing()) {
				activity.hideProDialog();
				UIUtils.INSTANCE.showShortMessage(activity, R.string.login_fail_msg);
			}
		}

		@Override
		protected void onSuccess(UserInfoContent userInfoContent) {
			LoginActivity activity = mOwner.get();
			if (activity != null && !activity.isFinishing()) {
				activity.hideProDialog();
				// A null body shows the generic failure text; a body with success false shows the
				// server's own msg.
				if (null == userInfoContent || !userInfoContent.success) {
					String msg = userInfoContent == null ? activity.getString(R.string.login_fail_msg) : userInfoContent.msg;
					UIUtils.INSTANCE.showShortMessage(activity, msg);
				} else {
					if (null != userInfoContent.user) {
						// Fills in the profile from preferences before the user is handed to
						// Session.login.
						userInfoContent.user.profile = PrefsUtil.getProfile();
						Session.getInstance().login(userInfoContent.user);
						BullApplication.getInstance().initAVLiveApp();
						PrefsUtil.saveCommonIntPrefs("flag_remain_vote_count", userInfoContent.user.remainVotes);
						// Source "02" or "04" shows the bind dialog before continuing; any other
						// source, including empty, goes straight to bindSuccess with an empty
						// result.
						if (userInfoContent.user != null && StringUtil.isNotNull(userInfoContent.user.source) && ("04".equals(userInfoContent.user.source) || "02".equals(userInfoContent.user.source))) {
							activity.showBindSNSDialog(userInfoContent.user.source);
						} else {
							activity.bindSuccess("");
						}
					} else {
						UIUtils.INSTANCE.showShortMessage(activity, R.string.login_fail_msg);
					}

				}
			}

		}
	}


	/**
	 * 隐藏提示
	 */
	private void hideProDialog() {
		// All three checks are needed: the dialog may never have been created, the activity may be
		// finishing, or the dialog may already be dismissed.
		if (null != mLoginProBar && !isFinishing() && mLoginProBar.isShowing()) {
			mLoginProBar.dismiss();
		}
	}
	private void showProDialog(String msg) {
		// With an empty message no dialog is shown, and mLoginProBar keeps its previous value.
		if (isFinishing() || !StringUtil.isNotNull(msg)) {
			return;
		}
		mLoginProBar = ProgressDialog.show(this, null, msg, false, false);
	}

	@Override
	public void onBackPressed() {
		// A second press within 2000 ms exits. For example, presses at 0 and 1500 ms leave the
		// screen, while presses at 0 and 2500 ms only show the toast again.
		if (mBackPressedTime == 0 || (System.currentTimeMillis() - mBackPressedTime > 2000)) {
			mBackPressedTime = System.currentTimeMillis();
			CommonUtil.showToast(getString(R.string.app_exit));
		} else {
			super.onBackPressed();
		}
	}
	private void showBindSNSDialog(String source){
		if(mBindDialog==null){
			String contentMsg="";
			// Source "02" uses the bind_wx text; any other source, in practice "04", uses the
			// bind_ali text.
			if("02".equals(source)){
				contentMsg=getString(R.string.diamond_collect_bind_wx);
			}else{
				contentMsg=getString(R.string.diamond_collect_bind_ali);
			}
			mBindDialog = new CommonDialog(this);
			mBindDialog.setMessage(contentMsg);
			// The positive button passes the same source on to bindThirdSNS.
			mBindDialog.setPositiveListener(R.string.app_bind_action, v -> bindThirdSNS(source));
		}
		if(!mBindDialog.isShowing()){
			mBindDialog.showDialog();
		}
	}

	@Override
	protected void bindSuccess(String res) {
		if(mBindDialog!=null){
			mBindDialog.hideDialog();
		}
		if(StringUtil.isNotNull(res)){
			UserInfo userInfo=Session.getInstance().getCurUserInfo();
			if(userInfo!=null){
				userInfo.source="";
				Session.getInstance().updateUserinfo(userInfo);
			}
		}
		// The push_identifier_binded key is removed before PushBindTask starts, and MainActivity
		// opens only after both background tasks have been launched.
		PrefsUtil.deleteCommonKey("push_identifier_binded");
		new ServiceConfigTask(null).start();
		new PushBindTask().start();
		MainActivity.invoke(this);
		finish();
	}

}
