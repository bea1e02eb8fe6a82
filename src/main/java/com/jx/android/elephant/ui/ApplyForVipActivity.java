/*
 * Loads the user's current VIP application from the server, then shows a three-tab pager of
 * authentication fragments whose tab headers are recolored to match the selected page. When the
 * loaded application has status 0, swiping and tab clicks are locked and the page is chosen from
 * the application's type. On submit, every identity, license, proof image and video path is queued
 * with UploadLiveControler, and MHandler receives each finished upload. MHandler writes the
 * returned path into the shared mUploadApplyInfo and, on an item flagged isLast, posts the whole
 * application as JSON through ApplyTask. mContent, mCurrentIndex, mFragments and mEditDialog are
 * shared between the activity, the page listener and the handler.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ApplyVipContent;
import com.jx.android.elephant.live.txy.view.LiveExistDialog;
import com.jx.android.elephant.model.ApplyInfo;
import com.jx.android.elephant.snap.UploadSnapHelper;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.adapter.TabPagerAdapter;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.jx.android.elephant.ui.fragments.VipBlueAuthFragment;
import com.jx.android.elephant.ui.fragments.VipOriginalAuthFragment;
import com.jx.android.elephant.ui.fragments.VipYellowAuthFragment;
import com.jx.android.elephant.ui.widget.CustomViewPager;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.jx.android.elephant.upload.controler.UploadLiveControler;
import com.jx.android.elephant.upload.model.UploadLiveData;
import com.jx.android.elephant.upload.service.UploadHelper;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import android.support.annotation.NonNull;
import unnamed.RequestError;

/**
 * 申请认证
 * 
 */
public class ApplyForVipActivity extends BaseTitleBarActivity implements View.OnClickListener,EventHandler.OnEventChangeListener, LoadStatusView.OnLoadErrorListener {

	/**
	 * Tab positions, used both as pager page indexes and as indexes into mFragments, so they must
	 * match the order in which showApplyView adds the fragments.
	 */
	public static final int POS_VIP_ORIGINAL_AUTH = 0;
	public static final int POS_VIP_YELLOW_AUTH = 1;
	public static final int POS_VIP_BLUE_AUTH = 2;

	/**
	 * Used twice: as the message code that makes MHandler show the upload progress dialog, and as
	 * the dialog id passed to LiveExistDialog.showDialog.
	 */
	private static final int SHOW_UPLOAD_PIC_DIALOG = -1;
	private ApplyVipContent mContent;
	private LoadStatusView mStatusView;
	private TextView mVipOriginalTv;
	private TextView mVipYellowTv;
	private TextView mVipBlueTv;
	private LinearLayout mVipInfoLayout;
	private LinearLayout mVipOriginalLayout;
	private LinearLayout mVipYellowLayout;
	private LinearLayout mVipBluelLayout;

	private CustomViewPager mViewPager;
	private List<BaseFragment> mFragments; // 页面
	/**
	 * Starts at the original tab (0), so headers and the refer value are correct before any
	 * content has loaded.
	 */
	private int mCurrentIndex = 0;
	private LiveExistDialog mPayDialog;
	/**
	 * Kept between submitApply and the upload callbacks, because MHandler fills in the uploaded
	 * paths on this same object before posting it.
	 */
	private ApplyInfo mUploadApplyInfo;
	private MHandler mHandler;
	private ProgressDialog mEditDialog;

	/**
	 * Starts the screen with a plain intent and no extras, since all data is fetched from the
	 * server.
	 */
	public static void invoke(Activity cxt) {
		Intent intent = new Intent(cxt, ApplyForVipActivity.class);
		cxt.startActivity(intent);
	}

	@Override
	protected void onCreate(@NonNull Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_apply_vip);
		initView();
		registerListener();
		// The fetch runs asynchronously. Until it succeeds, mContent and mFragments stay null, and
		// getRefer falls back to its default.
		new LoadApplyInfoTask(this).start(ApplyVipContent.class);
		EventHandler.INSTANCE.regist(this);
	}

	private void initView() {
		initTitleBar().setTitle(getString(R.string.s_vip_auth_title));
		mVipInfoLayout = (LinearLayout) findViewById(R.id.ll_vip_info);
		mVipOriginalLayout = (LinearLayout) findViewById(R.id.ll_vip_original_tab);
		mVipYellowLayout = (LinearLayout) findViewById(R.id.ll_vip_yellow_tab);
		mVipBluelLayout = (LinearLayout) findViewById(R.id.ll_vip_blue_tab);
		mViewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
		mStatusView = (LoadStatusView) findViewById(R.id.v_load_status);
		mVipOriginalTv = (TextView) findViewById(R.id.tv_vip_original_auth);
		mVipYellowTv = (TextView) findViewById(R.id.tv_vip_yellow_auth);
		mVipBlueTv = (TextView) findViewById(R.id.tv_vip_blue_auth);
		updateTabView();
	}

	private void registerListener() {
		mVipOriginalLayout.setOnClickListener(this);
		mVipYellowLayout.setOnClickListener(this);
		mVipBluelLayout.setOnClickListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	/**
	 * Highlights exactly one header per valid index 0 to 2. Any other index leaves all three
	 * headers unchanged.
	 */
	private void updateTabView() {
		if (mCurrentIndex == POS_VIP_ORIGINAL_AUTH) {
			updateView(true, mVipOriginalLayout, mVipOriginalTv);
			updateView(false, mVipYellowLayout, mVipYellowTv);
			updateView(false, mVipBluelLayout, mVipBlueTv);
		} else if (mCurrentIndex == POS_VIP_YELLOW_AUTH) {
			updateView(false, mVipOriginalLayout, mVipOriginalTv);
			updateView(true, mVipYellowLayout, mVipYellowTv);
			updateView(false, mVipBluelLayout, mVipBlueTv);
		} else if (mCurrentIndex == POS_VIP_BLUE_AUTH) {
			updateView(false, mVipOriginalLayout, mVipOriginalTv);
			updateView(false, mVipYellowLayout, mVipYellowTv);
			updateView(true, mVipBluelLayout, mVipBlueTv);
		}
	}

	/**
	 * Passing true gives the gray_38 background with white text for the selected tab. Passing
	 * false gives the card background with color_8c text.
	 */
	private void updateView(boolean update, LinearLayout ll, TextView tv) {
		if (update) {
			ll.setBackgroundColor(getResources().getColor(R.color.gray_38));
			tv.setTextColor(getResources().getColor(R.color.white));
		} else {
			ll.setBackgroundColor(getResources().getColor(R.color.bg_card_color));
			tv.setTextColor(getResources().getColor(R.color.color_8c));
		}
	}

	/**
	 * Called from LoadApplyInfoTask.onSuccess after mContent is set. Fragments are added at their
	 * POS_ indexes so mFragments.get(mCurrentIndex) matches the pager page.
	 */
	private void showApplyView() {
		mVipInfoLayout.setVisibility(View.VISIBLE);
		mFragments = new ArrayList<BaseFragment>();
		mFragments.add(POS_VIP_ORIGINAL_AUTH, VipOriginalAuthFragment.getInstance());
		mFragments.add(POS_VIP_YELLOW_AUTH, VipYellowAuthFragment.getInstance());
		mFragments.add(POS_VIP_BLUE_AUTH, VipBlueAuthFragment.getInstance());
		TabPagerAdapter mAdapter = new TabPagerAdapter(getSupportFragmentManager());
		mAdapter.setFragmentList(mFragments);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mCurrentIndex);
		mViewPager.addOnPageChangeListener(new TabPageChangeListener());
		// Only an existing application with status 0 locks the pager. For example, type 2 selects
		// the yellow page (index 1), type 3 selects blue (index 2), and any other type keeps the
		// current index.
		if (mContent != null && mContent.application != null && mContent.application.status == 0) {
			mViewPager.setForbidScroll(true);
			if (mContent.application.type == 2) {
				mCurrentIndex = POS_VIP_YELLOW_AUTH;
			} else if (mContent.application.type == 3) {
				mCurrentIndex = POS_VIP_BLUE_AUTH;
			}
			updateTabView();
			mViewPager.setCurrentItem(mCurrentIndex);
		}
	}

	@Override
	public void onEventChange(@NonNull EventHandler.Event event) {
		// After a payment, the cached remainFT is refreshed from the session's ticket count so
		// code reading getApplyVipContent sees the new balance. Nothing changes if content has not
		// loaded yet.
		if (event.getWhat() == EventHandler.INSTANCE.getEVENT_PAY_SUCCESS()) {
			if (mContent != null) {
				mContent.remainFT = Session.getInstance().getCurUserInfo().ticketCount;
			}
		}
	}

	/**
	 * Returns null until LoadApplyInfoTask has succeeded.
	 */
	public ApplyVipContent getApplyVipContent() {
		return mContent;
	}

	/**
	 * One dialog instance is reused. If it is already showing, it is dismissed first, then shown
	 * again with the buy-ticket text.
	 */
	public void showRechargeDialog() {
		if (mPayDialog == null) {
			mPayDialog = new LiveExistDialog(this);
		} else if (mPayDialog.isShowing()) {
			mPayDialog.dismiss();
		}
		Analytics.getInstance().event("chipps", "refer:recharge_dia_mic");
		mPayDialog.showDialog(SHOW_UPLOAD_PIC_DIALOG, getString(R.string.s_buy_ticket_tip), getString(R.string.app_recharge), getString(R.string.s_not_recharge), new LiveExistDialog.LiveDialogListener() {

			@Override
			public void posListener() {
				// Skips dismissing once the activity is finishing, but the pay screen is still
				// opened and the click still logged.
				if (!isFinishing()) {
					mPayDialog.dismiss();
				}
				PayActivity.invoke(ApplyForVipActivity.this);
				Analytics.getInstance().event("btncli", "refer:recharge_dia_mic", "type:recharge");
			}

			@Override
			public void cancleListener() {
				if (!isFinishing()) {
					mPayDialog.dismiss();
				}
			}
		});
	}

	@Override
	public String getRefer() {
		// Before the pager exists, this returns "pauth_original". After that, it returns the
		// current fragment's refer, which the status view also receives.
		return !CommonUtil.isEmpty(mFragments) ? mFragments.get(mCurrentIndex).getFragmentRefer() : "pauth_original";
	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The bounds check lets the previous page be paused only when the old index is valid.
			// Then the new page is resumed and the headers recolored.
			if (mCurrentIndex >= 0 && mCurrentIndex < mFragments.size()) {
				mFragments.get(mCurrentIndex).onFragmentPause();
			}
			mCurrentIndex = position;
			BaseFragment fragment = mFragments.get(position);
			fragment.onFragmentResume();
			updateTabView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the singleton EventHandler stops calling back
		// into a destroyed activity.
		EventHandler.INSTANCE.unRegist(this);
	}

	@Override
	public void onClick(View view) {
		// tabs cannot be switched while an application is pending
		if (mContent == null || mContent.application == null || mContent.application.status != 0) {
			if (view == mVipOriginalLayout) {
				mViewPager.setCurrentItem(POS_VIP_ORIGINAL_AUTH);
			} else if (view == mVipYellowLayout) {
				mViewPager.setCurrentItem(POS_VIP_YELLOW_AUTH);
			} else if (view == mVipBluelLayout) {
				mViewPager.setCurrentItem(POS_VIP_BLUE_AUTH);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only to the fragment on screen. Nothing is forwarded when the
		// pager has not been built or the index is past the list end.
		if (mFragments == null || mFragments.size() - 1 < mCurrentIndex) {
			return;
		}
		mFragments.get(mCurrentIndex).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called from LoadApplyInfoTask.onPreExecute. The loading, complete and error helpers each
	 * pass their status code plus the current refer to the status view.
	 */
	private void showLoadStatus() {
		mStatusView.setStatus(0, getRefer());
	}

	private void loadComplete() {
		mStatusView.setStatus(3, getRefer());
	}

	private void loadError() {
		mStatusView.setStatus(4, getRefer());
	}

	@Override
	public void onError() {
		// Both error callbacks of the status view simply restart the same fetch, which shows the
		// loading state again.
		new LoadApplyInfoTask(this).start(ApplyVipContent.class);
	}

	@Override
	public void onEmptyError() {
		new LoadApplyInfoTask(this).start(ApplyVipContent.class);
	}

	/**
	 * Order matters here. The progress dialog is requested first, then items are queued, then the
	 * handler is attached, and only then does the upload start. Identity and license items take
	 * their pos from the controller's current list size, while proof items use their own loop
	 * index.
	 */
	public void submitApply(ApplyInfo ai) {
		if (mHandler == null) {
			mHandler = new MHandler(this);
		}
		mUploadApplyInfo = ai;
		mHandler.sendEmptyMessage(SHOW_UPLOAD_PIC_DIALOG);
		// Snap uploads are stopped before the new items are queued and UploadHelper is started.
		UploadSnapHelper.INSTANCE.stopUpload();
		if (ai.identity != null) {
			UploadLiveData d3 = new UploadLiveData();
			d3.pos = UploadLiveControler.getInstance().list.size();
			d3.path = ai.identity.frontImgPath;
			d3.type = UploadLiveData.UPLOAD_OTHER;
			d3.data = UploadLiveData.UPLOAD_SFZ_FRONT;
			UploadLiveControler.getInstance().addContent(d3);
			UploadLiveData d4 = new UploadLiveData();
			d4.pos = UploadLiveControler.getInstance().list.size();
			d4.path = ai.identity.backImgPath;
			d4.type = UploadLiveData.UPLOAD_OTHER;
			d4.data = UploadLiveData.UPLOAD_SFZ_BACK;
			UploadLiveControler.getInstance().addContent(d4);
			// With no proof section, the back image is the last item, so its callback triggers
			// submission. For example, identity only gives front at pos n and back at pos n+1 with
			// isLast set.
			if (ai.proof == null) {
				d4.isLast = true;
			}
		}
		if (ai.ip != null) {
			// Only owner type "studio" queues a license image. This item is always flagged isLast.
			if (ai.ip.ownerType.equals("studio")) {
				UploadLiveData d5 = new UploadLiveData();
				d5.pos = UploadLiveControler.getInstance().list.size();
				d5.path = ai.ip.licensePath;
				d5.type = UploadLiveData.UPLOAD_OTHER;
				d5.data = UploadLiveData.UPLOAD_ZHIZHAO;
				d5.isLast = true;
				UploadLiveControler.getInstance().addContent(d5);
			}
		}
		if (ai.proof != null) {
			if (StringUtil.isNotNull(ai.proof.videoPath)) {
				// A fresh list is created so MHandler can append the uploaded video path when it
				// arrives.
				ai.proof.videos = new ArrayList<>();
				UploadLiveData d0 = new UploadLiveData();
				d0.pos = UploadLiveControler.getInstance().list.size();
				d0.path = ai.proof.videoPath;
				d0.type = UploadLiveData.UPLOAD_SNAP;
				d0.data = UploadLiveData.UPLOAD_PLATFORM_VIDEO;
				UploadLiveControler.getInstance().addContent(d0);
			}
			// The proofs list is created, sized to the number of paths, or cleared. Either way, it
			// starts empty before MHandler appends uploaded proof paths.
			if (ai.proof.proofs == null) {
				ai.proof.proofs = new ArrayList<>(ai.proof.proofsPath.size());
			} else {
				ai.proof.proofs.clear();
			}
			for (int i = 0; i < ai.proof.proofsPath.size(); i++) {
				final UploadLiveData d = new UploadLiveData();
				d.pos = i;
				d.path = ai.proof.proofsPath.get(i);
				d.type = UploadLiveData.UPLOAD_OTHER;
				d.data = UploadLiveData.UPLOAD_PLATFORM;
				// Only the final proof path is flagged isLast. With three paths, index 2 is
				// flagged.
				if (i == ai.proof.proofsPath.size() - 1) {
					d.isLast = true;
				}
				UploadLiveControler.getInstance().addContent(d);
			}
		}
		// The handler must be attached before startUpload so that upload results reach MHandler.
		UploadLiveControler.getInstance().setHandler(mHandler);
		UploadHelper.getInstance().startUpload();
	}

	/**
	 * Posts the completed ApplyInfo, serialized to JSON under the "application" key. The owner is
	 * held weakly, and every callback returns early when the activity is gone or finishing.
	 */
	private static class ApplyTask extends GsonRequestWrapper<ApplyVipContent> {
		private WeakReference<ApplyForVipActivity> mWeak;
		private ApplyInfo mApplyInfo;
		ProgressDialog dialog;

		private ApplyTask(ApplyForVipActivity owner, ApplyInfo info) {
			this.mWeak = new WeakReference<>(owner);
			this.mApplyInfo = info;
		}

		public void post() {
			start(1, ApplyVipContent.class);
		}

		@Override
		protected void onPreExecute() {
			ApplyForVipActivity owner = mWeak.get();
			if (owner == null || owner.isFinishing()) {
				return;
			}
			// The submit progress dialog is created here and dismissed in whichever result
			// callback runs.
			dialog = MProgressDialog.dialog(owner, R.string.verify_submit);
		}

		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().APPLY_VIP;
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
			params.put("application", JsonUtil.toJson(mApplyInfo));
			return params;
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			ApplyForVipActivity owner = mWeak.get();
			if (owner == null || owner.isFinishing()) {
				return;
			}
			dialog.dismiss();
			UIUtils.INSTANCE.showShortMessage(owner,owner.getString(R.string.verify_fail));
		}

		@Override
		protected void onError(int errorCode, RequestError requestError) {
			ApplyForVipActivity owner = mWeak.get();
			if (owner == null || owner.isFinishing()) {
				return;
			}
			dialog.dismiss();
			UIUtils.INSTANCE.showShortMessage(owner,owner.getString(R.string.verify_fail));
		}

		@Override
		protected void onSuccess(ApplyVipContent call) {
			ApplyForVipActivity owner = mWeak.get();
			if (owner == null || owner.isFinishing()) {
				return;
			}
			dialog.dismiss();
			// On failure, the server's msg is shown when it is non-empty, otherwise the generic
			// verify_fail text. On success, a toast is shown and the screen closes.
			if (call == null || !call.success) {
				UIUtils.INSTANCE.showShortMessage(owner, (call == null || StringUtil.isNull(call.msg)) ? owner.getString(R.string.verify_fail) : call.msg);
			} else {
				UIUtils.INSTANCE.showShortMessage(owner,owner.getString(R.string.verify_success));
				owner.finish();
			}
		}

	}

	/**
	 * Receives upload events for submitApply through a weak owner reference and ignores them once
	 * the activity is gone or finishing.
	 */
	private static class MHandler extends WeakHandler<ApplyForVipActivity> {
		private MHandler(ApplyForVipActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			ApplyForVipActivity owner = getOwner();
			if (owner == null || owner.isFinishing()) {
				return;
			}
			switch (msg.what) {
				case SHOW_UPLOAD_PIC_DIALOG:
					if (!owner.isFinishing()) {
						// Stored on the activity so the failure and completion branches can
						// dismiss the same dialog.
						owner.mEditDialog = MProgressDialog.dialog(owner, R.string.user_update_progress);
					}
					break;
				case 134:
					// upload failed
					if (owner.mEditDialog != null && !owner.isFinishing()) {
						owner.mEditDialog.dismiss();
					}
					UIUtils.INSTANCE.showShortMessage(owner.mViewPager, R.string.user_update_upload_fail);
					break;
				case 135:
					// one file uploaded; store its path and submit after the last one
					ApplyInfo info = owner.mUploadApplyInfo;
					// Each finished upload arrives as a serialized UploadLiveData under the
					// "upload_live_path" key, with path holding the uploaded result.
					UploadLiveData d = (UploadLiveData) msg.getData().getSerializable("upload_live_path");
					if (d == null) {
						if (owner.mEditDialog != null && !owner.isFinishing()) {
							owner.mEditDialog.dismiss();
						}
						UIUtils.INSTANCE.showShortMessage(owner.mViewPager, R.string.load_data_error);
						break;
					}
					// The item's data kind decides which field receives the path. For example,
					// UPLOAD_SFZ_FRONT goes to identity.frontImg and UPLOAD_PLATFORM is appended
					// to proof.proofs. An unknown kind shows an error and stops without
					// submitting.
					if (d.data == UploadLiveData.UPLOAD_PLATFORM) {
						info.proof.proofs.add(d.path);
					} else if (d.data == UploadLiveData.UPLOAD_SFZ_BACK) {
						info.identity.backImg = d.path;
					} else if (d.data == UploadLiveData.UPLOAD_SFZ_FRONT) {
						info.identity.frontImg = d.path;
					} else if (d.data == UploadLiveData.UPLOAD_ZHIZHAO) {
						info.ip.license = d.path;
					} else if (UploadLiveData.UPLOAD_PLATFORM_VIDEO == d.data) {
						info.proof.videos.add(d.path);
					} else {
						if (owner.mEditDialog != null && !owner.isFinishing()) {
							owner.mEditDialog.dismiss();
						}
						UIUtils.INSTANCE.showShortMessage(owner.mViewPager, R.string.load_data_error);
						break;
					}
					// Only an item flagged isLast by submitApply closes the progress dialog and
					// posts the application with all paths filled in so far.
					if (d.isLast) {
						if (owner.mEditDialog != null && !owner.isFinishing()) {
							owner.mEditDialog.dismiss();
						}
						new ApplyTask(owner, info).post();
					}
					break;
			}
		}
	}

	/**
	 * Fetches the current application info through a GET URL built from the common ParamBuilder
	 * parameters. Auth failure, network error and an unsuccessful or null response all end in the
	 * error status, whose retry callbacks start a new task.
	 */
	private static class LoadApplyInfoTask extends GsonRequestWrapper<ApplyVipContent> {
		private WeakReference<ApplyForVipActivity> mOwner;

		private LoadApplyInfoTask(ApplyForVipActivity owner) {
			this.mOwner = new WeakReference<>(owner);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ApplyForVipActivity owner = mOwner.get();
			if (owner == null || owner.isFinishing()) {
				return;
			}
			owner.showLoadStatus();
		}

		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().GET_APPLY_VIP_INFO);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			ApplyForVipActivity owner = mOwner.get();
			if (owner == null || owner.isFinishing()) {
				return;
			}
			owner.loadError();
		}

		@Override
		protected void onError(int errorCode, RequestError requestError) {
			ApplyForVipActivity owner = mOwner.get();
			if (owner == null || owner.isFinishing()) {
				return;
			}
			owner.loadError();
		}

		@Override
		protected void onSuccess(ApplyVipContent call) {
			ApplyForVipActivity owner = mOwner.get();
			if (owner == null || owner.isFinishing()) {
				return;
			}
			if (call == null || !call.success) {
				owner.loadError();
				return;
			}
			owner.loadComplete();
			// mContent must be assigned before showApplyView, which reads the application status
			// and type to lock and select tabs.
			owner.mContent = call;
			owner.showApplyView();
		}

	}

}
