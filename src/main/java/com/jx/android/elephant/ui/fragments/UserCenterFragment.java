/*
 * Shows a user's profile: a collapsing header with avatar, nickname, room id, signature, follow
 * and fan counts, VIP badge and live indicator, above three tabbed video lists for published,
 * voted and shared videos. initView must run first, because updateUserData and resetData use the
 * views and app bar it looks up. Each of those two methods resets the app bar, rebuilds the pager
 * through initViewPagerAndHeader and fills the header through updateHeaderAndTitle. A refresh
 * starts UserInfoTask, whose reply comes back to loadUserInfoSuccess. Follow changes come in from
 * EventHandler, and clicks are routed through onClick, which also starts reports and live-room
 * entry.
 */
package com.jx.android.elephant.ui.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.components.UserFollower;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.LiveUserInfoContent;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.live.txy.LiveUtil;
import com.jx.android.elephant.live.txy.invite_live.task.LiveInfoTask;
import com.jx.android.elephant.task.UserInfoTask;
import com.jx.android.elephant.ui.FollowingFollowerActivity;
import com.jx.android.elephant.ui.MainActivity;
import com.jx.android.elephant.ui.PlayVideoActivity;
import com.jx.android.elephant.ui.UserHeaderDetailActivity;
import com.jx.android.elephant.ui.adapter.TabPagerAdapter;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import android.support.annotation.NonNull;
import unnamed.RequestError;

public class UserCenterFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener,
	 EventHandler.OnEventChangeListener, UserInfoTask.LoadUserInfoListener {
	
	/**
	 * Type keys given to each UserVideoListFragment tab; UserVideoListFragment also compares
	 * against them to choose its refer string.
	 */
	public final static String TYPE_PUBLISH = "type_publish";
	public final static String TYPE_VOTE = "type_vote";
	public final static String TYPE_SHARE = "type_share";
	
	/**
	 * Collapse distance in pixels, set in initView; onOffsetChanged divides by it to fade the
	 * title in.
	 */
	private int mMaxOffset;
	private TextView mTitleView;
	private ImageButton mBackBtn;
	private ImageButton mReportIb;
	private AppBarLayout mAppBarLayout;
	
	private CircleImageView mUserPic;//图像
	private TextView mUserNickNameTv;//昵称
	private ImageView mVipBubbleIv,mVipStatusIv,mLiveStatusIv,mLiveEyeIv;//VIP
	private TextView mUserRoomIdTv;//房间号
	private TextView mUserIntroTv;//个人简介
	private TextView mLikeTv;//喜欢
	private TextView mUserLikeCountTv;//关注
	private TextView mUserFansCountTv;//粉丝
	
	/**
	 * Rebuilt by every initViewPagerAndHeader call with exactly three tabs in the order publish,
	 * vote, share; mCurrentIndex indexes into it.
	 */
	private List<BaseFragment> mFragments;
	private TabPagerAdapter mPagerAdapter;

	private UserInfo mShowUserInfo;
	/**
	 * Reset to 0 on each rebuild and moved by TabPageChangeListener when the user switches tabs.
	 */
	private int mCurrentIndex;
	
	public String info;
	
	public static UserCenterFragment getInstance() {
		return new UserCenterFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unRegist in onDestroy, so onEventChange receives follow events only between
		// create and destroy.
		EventHandler.INSTANCE.regist(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventHandler.INSTANCE.unRegist(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.layer_user_center_fragment;
	}
	
	@Override
	public void initData() {
		
	}
	
	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
	}

	@Override
	public void onFragmentResume() {
		// The size check means the call is only forwarded once updateUserData or resetData has
		// built the three tabs; before that there is no child to resume.
		if(!CommonUtil.isEmpty(mFragments) && mFragments.size() == 3){
			mFragments.get(mCurrentIndex).onFragmentResume();
		}
	}
	
	@Override
	public String getFragmentRefer() {
		// Before the tabs exist it falls back to "puser_pub", the same value the publish tab
		// returns; after that the refer follows whichever tab is selected.
		if (CommonUtil.isEmpty(mFragments) || mFragments.size() != 3) {
			return "puser_pub";
		} 
		return mFragments.get(mCurrentIndex).getFragmentRefer();
	}

	@Override
	public void initView() {
		int headerHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.user_center_header_height);
		int toolBarHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.user_center_tool_bar_height);
		// Example: header 300px, toolbar 50px and 30dp at density 2 (60px) give 300 - 100 - 60 =
		// 140, so the title reaches full opacity after 140px of collapse.
		mMaxOffset = headerHeight - 2*toolBarHeight - ScreenUtil.dip2px(mActivity, 30);
		
		mTitleView = (TextView) mRootView.findViewById(R.id.tv_user_name);
		mAppBarLayout = (AppBarLayout) mRootView.findViewById(R.id.app_bar_user_center);
		mAppBarLayout.addOnOffsetChangedListener(this);
		
		mBackBtn = (ImageButton) mRootView.findViewById(R.id.img_news);
		// Inside PlayVideoActivity the back button is hidden; every other host shows it.
		if (mActivity instanceof PlayVideoActivity) {
			mBackBtn.setVisibility(View.GONE);
		} else {
			mBackBtn.setVisibility(View.VISIBLE);
		}
		
		mUserPic = (CircleImageView) mRootView.findViewById(R.id.cir_user_pic);
		mUserNickNameTv = (TextView) mRootView.findViewById(R.id.tv_small_user_name);
		mVipStatusIv = (ImageView) mRootView.findViewById(R.id.img_vip_status);
		mVipBubbleIv = (ImageView) mRootView.findViewById(R.id.img_blue_bubble);
		mUserRoomIdTv = (TextView) mRootView.findViewById(R.id.tv_user_roomid);
		mUserIntroTv = (TextView) mRootView.findViewById(R.id.tv_user_intro);
		mLikeTv = (TextView) mRootView.findViewById(R.id.tv_like);
		mLiveEyeIv = (ImageView) mRootView.findViewById(R.id.iv_user_liveing);
		mLiveStatusIv = (ImageView) mRootView.findViewById(R.id.img_user_list_status);
		mUserLikeCountTv = (TextView) mRootView.findViewById(R.id.tv_user_like_count);
		mUserFansCountTv = (TextView) mRootView.findViewById(R.id.tv_user_fans_count);
		
		mReportIb = (ImageButton) mRootView.findViewById(R.id.img_settings_report);
		mReportIb.setOnClickListener(this);
		
		mBackBtn.setOnClickListener(this);
		mUserPic.setOnClickListener(this);
		mVipStatusIv.setOnClickListener(this);
		mVipBubbleIv.setOnClickListener(this);
		mLikeTv.setOnClickListener(this);
		mLiveStatusIv.setOnClickListener(this);
		mUserLikeCountTv.setOnClickListener(this);
		mUserFansCountTv.setOnClickListener(this);
	}
	
	/**
	 * 刷新页面数据
	 * **/
	public void updateUserData(UserInfo showUserInfo, boolean refresh) {
		// Set before initViewPagerAndHeader because that method hands this field, not its
		// argument, to the child fragments.
		mShowUserInfo = showUserInfo;
		
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
		CoordinatorLayout.Behavior appBarLayoutBehaviour = params.getBehavior();
		// Putting the behavior's offset back to 0 expands the app bar fully, so a newly shown user
		// starts with the whole header visible and the title faded out.
		if (appBarLayoutBehaviour instanceof AppBarLayout.Behavior) {
			AppBarLayout.Behavior appBarLayoutBehaviour2 = (AppBarLayout.Behavior) appBarLayoutBehaviour;
			int topAndBottomOffset = appBarLayoutBehaviour2.getTopAndBottomOffset();
			if (topAndBottomOffset != 0) {
				appBarLayoutBehaviour2.setTopAndBottomOffset(0);
			}
		}
		
		initViewPagerAndHeader(mShowUserInfo);

		//更新当前用户资料
		if(mShowUserInfo != null && refresh){
			UserInfoTask task = new UserInfoTask();
			task.setLoadUserInfoListener(this);
			task.start(mShowUserInfo.uid);
		}
	}
	
	/**
	 * 重置数据
	 * **/
	public void resetData() {
		// Cleared first so the rebuilt tabs receive a null user and the header switches to its
		// empty placeholders.
		mShowUserInfo = null;
		
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
		CoordinatorLayout.Behavior appBarLayoutBehaviour = params.getBehavior();
		if (appBarLayoutBehaviour instanceof AppBarLayout.Behavior) {
			AppBarLayout.Behavior appBarLayoutBehaviour2 = (AppBarLayout.Behavior) appBarLayoutBehaviour;
			int topAndBottomOffset = appBarLayoutBehaviour2.getTopAndBottomOffset();
			if (topAndBottomOffset != 0) {
				appBarLayoutBehaviour2.setTopAndBottomOffset(0);
			}
		}
		
		initViewPagerAndHeader(null);
	}
	
	private void initViewPagerAndHeader(UserInfo userInfo) {
		ViewPager viewPager = (ViewPager)mRootView.findViewById(R.id.viewpager_user_center);
		// A new list, adapter and index replace the previous ones on every call, so tab state from
		// an earlier user is not kept.
		mFragments = new ArrayList<BaseFragment>();
		mCurrentIndex = 0;
		mFragments.add(UserVideoListFragment.getInstance(TYPE_PUBLISH, mShowUserInfo));
		mFragments.add(UserVideoListFragment.getInstance(TYPE_VOTE, mShowUserInfo));
		mFragments.add(UserVideoListFragment.getInstance(TYPE_SHARE, mShowUserInfo));
		mPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		mPagerAdapter.setFragmentList(mFragments);
		
		// Titles are put on the adapter before setAdapter and setupWithViewPager, so the TabLayout
		// reads the right labels when it creates its tabs.
		updateHeaderAndTitle(userInfo);
		
		viewPager.setAdapter(mPagerAdapter);
		viewPager.addOnPageChangeListener(new TabPageChangeListener());
		
		TabLayout tabLayout = (TabLayout) mRootView.findViewById(R.id.tab_user);
		tabLayout.setupWithViewPager(viewPager);
	}
	
	private class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Pauses the tab that was showing, then resumes the newly selected one, so only the
			// visible list is active.
			if(mCurrentIndex >= 0 && mCurrentIndex < mFragments.size())
				mFragments.get(mCurrentIndex).onFragmentPause();
			mCurrentIndex = position;
			mFragments.get(mCurrentIndex).onFragmentResume();
		}
	}
	
	public void updateHeaderAndTitle(UserInfo userInfo) {
		// Overwrites the shown user with the argument, so passing null clears the profile as well
		// as the header.
		mShowUserInfo = userInfo;
		
		List<String> titleList = new ArrayList<String>();
		mTitleView.setText(mShowUserInfo == null ? "" : mShowUserInfo.nickName);
		mUserNickNameTv.setText(mShowUserInfo == null ? "" : mShowUserInfo.nickName);
		mUserRoomIdTv.setText(mShowUserInfo == null ? "" : String.format(mActivity.getString(R.string.user_room_id), mShowUserInfo.roomId));
		mUserIntroTv.setText(mShowUserInfo == null ? "" : mShowUserInfo.signature);
		
		// Empty profile: default avatar, counts of "0", follow label text, and tab titles
		// formatted with an empty count; report, follow and live views are hidden.
		if(mShowUserInfo == null){
			mUserPic.setImageResource(R.mipmap.ic_user);
			mUserLikeCountTv.setText(String.format(mActivity.getString(R.string.user_like_count), "0"));
			mUserFansCountTv.setText(String.format(mActivity.getString(R.string.user_fans_count), "0"));
			mLikeTv.setText(mActivity.getString(R.string.tab_attention));
			
			mVipStatusIv.setVisibility(View.GONE);
			titleList.add(String.format(mActivity.getString(R.string.user_publish_count), ""));
			titleList.add(String.format(mActivity.getString(R.string.user_vote_count), ""));
			titleList.add(String.format(mActivity.getString(R.string.user_share_count), ""));
			
			mReportIb.setVisibility(View.GONE);
			mLikeTv.setVisibility(View.GONE);
			mLiveEyeIv.setVisibility(View.GONE);
			mLiveStatusIv.setVisibility(View.GONE);
		}else{
			ImageLoaderUtil.loadImage(mShowUserInfo.picAddress, mUserPic);
			
			// Positive counts are passed through CommonUtil.getFilterCount; zero or negative
			// values show "0" here but an empty string in the tab titles below.
			mUserLikeCountTv.setText(String.format(mActivity.getString(R.string.user_like_count),
					mShowUserInfo.focusCount > 0 ? CommonUtil.getFilterCount(userInfo.focusCount) : "0"));
			mUserFansCountTv.setText(String.format(mActivity.getString(R.string.user_fans_count),
					mShowUserInfo.fansCount > 0 ? CommonUtil.getFilterCount(userInfo.fansCount) : "0"));
			
			// vip 1 shows the original badge with no bubble image, 2 shows yellow and 3 blue, each
			// with a matching bubble; another positive value keeps the badge visible with whatever
			// image it already had.
			if (mShowUserInfo.vip > 0) {
				mVipStatusIv.setVisibility(View.VISIBLE);
				if (mShowUserInfo.vip == 1) {
					mVipStatusIv.setImageResource(R.mipmap.ic_original_v_big);
				} else if (mShowUserInfo.vip == 2) {
					mVipStatusIv.setImageResource(R.mipmap.ic_yellow_v_big);
					mVipBubbleIv.setImageResource(R.mipmap.ic_yellow_v_bubble);
				} else if (mShowUserInfo.vip == 3) {
					mVipStatusIv.setImageResource(R.mipmap.ic_blue_v_big);
					mVipBubbleIv.setImageResource(R.mipmap.ic_blue_v_bubble);
				}
			} else {
				mVipStatusIv.setVisibility(View.GONE);
			}

			titleList.add(String.format(mActivity.getString(R.string.user_publish_count),
					mShowUserInfo.pubCount > 0 ? CommonUtil.getFilterCount(mShowUserInfo.pubCount) : ""));
			titleList.add(String.format(mActivity.getString(R.string.user_vote_count),
					mShowUserInfo.voteCount > 0 ? CommonUtil.getFilterCount(userInfo.voteCount) : ""));
			titleList.add(String.format(mActivity.getString(R.string.user_share_count),
					mShowUserInfo.shareCount > 0 ? CommonUtil.getFilterCount(userInfo.shareCount) : ""));
			
			// On the signed-in user's own profile there is nothing to report or follow, so both
			// buttons are hidden.
			if (Session.getInstance().isCurrentUser(mShowUserInfo.uid)) { //自己
				mReportIb.setVisibility(View.GONE);
				mLikeTv.setVisibility(View.GONE);
			} else {
				mReportIb.setVisibility(View.VISIBLE);
				mLikeTv.setVisibility(View.VISIBLE);
				updateLikeStatus();
			}
			
			// A non-empty lsid marks the user as live: the eye and status icons appear and the
			// avatar gets a purple border instead of the translucent white one.
			if (StringUtil.isNotNull(mShowUserInfo.lsid)) {
				mLiveEyeIv.setVisibility(View.VISIBLE);
				mLiveStatusIv.setVisibility(View.VISIBLE);
				mUserPic.setBorderColor(mActivity.getResources().getColor(R.color.purple));
			} else {
				mLiveEyeIv.setVisibility(View.GONE);
				mLiveStatusIv.setVisibility(View.GONE);
				mUserPic.setBorderColor(mActivity.getResources().getColor(R.color.white_translucent_40));
			}
		}
		
		// The title list is replaced as a whole, and notifyDataSetChanged makes the pager and its
		// tabs pick up the new labels.
		mPagerAdapter.setTitleList(titleList);
		mPagerAdapter.notifyDataSetChanged();
	}

	private void updateLikeStatus(){
		// Callers reach this only with a non-null mShowUserInfo. Followed users get the unfollow
		// text on a translucent background; the rest get the follow text on red.
		if (mShowUserInfo.isFocus) {
			mLikeTv.setText(mActivity.getString(R.string.me_un_follow));
			mLikeTv.setBackgroundResource(R.drawable.bg_corner_trans_30_white_3);
		} else {
			mLikeTv.setText(mActivity.getString(R.string.tab_attention));
			mLikeTv.setBackgroundResource(R.drawable.bg_corner_red_normal_3);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mLikeTv) { //喜欢
			if (null != mShowUserInfo) {
                // The button label is not changed here; it is updated in onEventChange when a
                // follower event for this uid arrives.
                UserFollower.INSTANCE.doFollowAction(mShowUserInfo, true, getFragmentRefer());
			}
		} else if (v == mUserFansCountTv) { //粉丝
			if (null != mShowUserInfo) {
                FollowingFollowerActivity.Companion.invoke(mActivity, FollowingFollowerActivity.Companion.getREQUEST_CODE_FOLLOWER(), mShowUserInfo);
			}
		} else if (v == mUserLikeCountTv) { // 关注
			if (null != mShowUserInfo) {
                FollowingFollowerActivity.Companion.invoke(mActivity, FollowingFollowerActivity.Companion.getREQUEST_CODE_FOLLOWING(), mShowUserInfo);
			}
		} else if (v == mUserPic) { //用户头像详图
			if (null != mShowUserInfo && StringUtil.isNotNull(mShowUserInfo.picAddress)) {
                UserHeaderDetailActivity.Companion.invoke(mActivity, mShowUserInfo.picAddress, mUserPic);
			}
		} else if (v == mBackBtn) {
			// MainActivity switches to fragment index 1 and PlayVideoActivity to its play page;
			// any other host is finished.
			if (mActivity instanceof MainActivity) {
				((MainActivity)mActivity).showFragment(1);
			} else if (mActivity instanceof PlayVideoActivity) {
				((PlayVideoActivity)mActivity).showFragment(PlayVideoActivity.POS_PLAY);
			} else {
				mActivity.finish();
			}
		} else if (v == mReportIb) {//举报
			userReport();
		} else if (v == mVipStatusIv) { //VIP
			// The bubble opens only for vip above 1, because only those levels get a bubble image
			// in updateHeaderAndTitle.
			if (null != mShowUserInfo && mShowUserInfo.vip > 1) {
				mVipBubbleIv.setVisibility(View.VISIBLE);
			}
		} else if (v == mVipBubbleIv) {
			mVipBubbleIv.setVisibility(View.GONE);
		} else if (v == mLiveStatusIv) { //正在直播
			// On mobile data a confirmation dialog appears until the user confirms once; the
			// static flag then skips it for later taps. In the other cases the live info loads at
			// once.
			if (NetworkUtil.isMobileAvailable() && !MainActivity.mHasShowMobileDialog) {
				UIUtils.INSTANCE.showYesNoDialog(mActivity,
						mActivity.getString(R.string.live_mobile_enter_room), mActivity.getString(R.string.app_sure),
						confirmView -> {
							MainActivity.mHasShowMobileDialog = true;
							getLiveInfoData();
						});
			} else {
				getLiveInfoData();
			}
		}
	}


	/**
	 * 是否直播中
	 */
	private void getLiveInfoData() {
		// Relies on mShowUserInfo being non-null with an lsid; the live icon that leads here is
		// only visible when that holds.
		LiveInfoTask liveInfoTask = new LiveInfoTask(mActivity, mShowUserInfo.lsid, true, new LiveInfoTask.LiveInfoListener() {
			@Override
			public void onGetLiveInfoSuccess(LiveUserInfoContent liveUserInfoContent) {
				boolean isLiving = liveUserInfoContent != null && liveUserInfoContent.live != null;
				if (isLiving) {
					// Status 100 is the value the code treats as live and opens the room; any
					// other status shows the closed-live toast, and a missing live object shows
					// the retry toast.
					if (liveUserInfoContent.live.liveStatus == 100) {
						//直播中
						LiveUtil.gotoLive(mActivity, liveUserInfoContent.live);
					} else {
						//直播已结束
						CommonUtil.showToast(mActivity, R.string.live_has_closed, 0);
					}
				} else {
					CommonUtil.showToast(mActivity, R.string.live_info_fail_retry, 1);
				}
			}

			@Override
			public void onGetLiveInfoFail() {
				CommonUtil.showToast(mActivity, R.string.live_info_fail_retry, 1);
			}
		});
		liveInfoTask.start(LiveUserInfoContent.class);
	}

	
	/**
	 * 举报用户
	 * **/
	private void userReport() {
		// With no user shown there is no one to report, so no dialog opens.
		if (mShowUserInfo == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		final String[] items = mActivity.getResources()
				.getStringArray(R.array.report_user_content);
		builder.setCancelable(true);
		// The text of the chosen item becomes the report reason sent by ReportTask.
		builder.setItems(items, (dialog, which) -> new ReportTask(UserCenterFragment.this, items[which])
				.start(1, ResultInfoContent.class));

		// The dialog is only shown while the host activity is not finishing.
		if (!mActivity.isFinishing()) {
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	
	/**
	 * Holds the fragment only through a WeakReference, and each callback first checks that the
	 * fragment and an unfinished activity are still there before touching them.
	 */
	private static class ReportTask extends GsonRequestWrapper<ResultInfoContent> {

		private String reason;
		private WeakReference<UserCenterFragment> mOwner;

		private ReportTask(UserCenterFragment owner, String reason) {
			this.reason = reason;
			mOwner = new WeakReference<UserCenterFragment>(owner);
		}

		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().REPORT;
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			UserCenterFragment owner = mOwner.get();
			// Gives null instead of building parameters when the screen has gone away.
			if (owner == null || owner.mActivity == null || owner.mActivity.isFinishing()) {
				return null;
			}

			ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
			params.put("reason", reason);
			// The reported id is read from whatever user the fragment shows at the moment the
			// parameters are built.
			params.put("wid", owner.mShowUserInfo.uid);
			params.put("category", "anchor");
			params.put("type", "firebullUser");
			return params;
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			UserCenterFragment owner = mOwner.get();
			if (owner == null || owner.mActivity == null || owner.mActivity.isFinishing()) {
				return;
			}
			CommonUtil.showToast(owner.mActivity.getString(R.string.s_report_fail));
			// A 403 also logs the user out after the failure toast, passing the current refer.
			if (errorCode == 403) {
				BullApplication.getInstance().logout(owner.getFragmentRefer());
			}
		}

		@Override
		protected void onError(int errorCode, RequestError error) {
			UserCenterFragment owner = mOwner.get();
			if (owner == null || owner.mActivity == null || owner.mActivity.isFinishing()) {
				return;
			}
			CommonUtil.showToast(owner.mActivity.getString(R.string.s_report_fail));
		}

		@Override
		protected void onSuccess(ResultInfoContent resultInfoContent) {
			UserCenterFragment owner = mOwner.get();
			if (owner == null || owner.mActivity == null || owner.mActivity.isFinishing()) {
				return;
			}

			// On success a confirmation toast is shown; otherwise the server's msg is shown if it
			// is non-empty, or the generic failure text if not.
			if (resultInfoContent != null && resultInfoContent.success) {
				CommonUtil.showToast(owner.mActivity.getString(R.string.s_report_success));
			} else {
				String msg =  owner.mActivity.getString(R.string.s_report_fail);
				CommonUtil.showToast(resultInfoContent != null && StringUtil.isNotNull(resultInfoContent.msg) ? resultInfoContent.msg : msg);
			}
		}
	}
	
	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// Offset 0 means fully expanded, so the title is hidden. Otherwise, for example, offset
		// -70 with mMaxOffset 140 gives alpha 0.5.
		if (verticalOffset == 0) {
			mTitleView.setAlpha(0);
		} else {
			float alpha = (float)Math.abs(verticalOffset)/(float)mMaxOffset;
			mTitleView.setAlpha(alpha);
		}
	}

	@Override
	public void onEventChange(@NonNull EventHandler.Event event) {
		// Only follower events about the uid currently shown change isFocus and the follow button;
		// events for other users are ignored.
		if (event.getWhat() == EventHandler.INSTANCE.getEVENT_FOLLOWER()) {
			if (event.getObj() != null) {
				if (mShowUserInfo != null && ((UserInfo) event.getObj()).uid.equals(mShowUserInfo.uid)) {
					mShowUserInfo.isFocus = ((UserInfo) event.getObj()).isFocus;
					updateLikeStatus();
				}
			}
		}
	}

	@Override
	public void loadUserInfoSuccess(UserInfo userInfo) {
		// A non-null result is dropped if no user is shown or it belongs to a different uid, for
		// example after switching users mid-request; a null result passes through and clears the
		// header.
		if (userInfo != null && (mShowUserInfo == null || !mShowUserInfo.uid.equals(userInfo.uid))) {
			return;
		}
		mShowUserInfo = userInfo;
		updateHeaderAndTitle(mShowUserInfo);
	}
}
