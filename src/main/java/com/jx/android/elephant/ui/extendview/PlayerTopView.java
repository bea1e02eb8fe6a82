/*
 * Renders the top overlay of a video player: the publisher's avatar, name and VIP tag, the title,
 * the diamond, vote, comment and share counts, a vote-quota wave gauge, and a follow button.
 * setVideo (or onResume) stores the CoinVideo that every click handler, event branch and the vote
 * request read, so it must be called before the view is used. Clicks open dialogs, switch host
 * fragments, follow the publisher, start a live room, open an ad page or send a vote. While
 * attached, the view listens on EventHandler for follow, share, comment, vote-quota and ticket
 * events and updates the shown counts in place. Votes go through VoteVideoTask, and isPraising
 * allows only one request at a time.
 */
package com.jx.android.elephant.ui.extendview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.components.UserFollower;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.LiveUserInfoContent;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.dialog.ShareDialog;
import com.jx.android.elephant.dialog.VideoDiamondDialog;
import com.jx.android.elephant.live.txy.LiveUtil;
import com.jx.android.elephant.live.txy.invite_live.task.LiveInfoTask;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.ui.CommonWebviewActivity;
import com.jx.android.elephant.ui.MainActivity;
import com.jx.android.elephant.ui.PlayVideoActivity;
import com.jx.android.elephant.ui.VerifyPopupActivity;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.animation.AnimationUtils;
import com.jx.android.elephant.ui.animation.SimpleAnimatorListener;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.jx.android.elephant.ui.widget.WaveView;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import android.support.annotation.NonNull;
import unnamed.RequestError;

/**
 * Needs a host Context that is a BaseActivity for the diamond, share and live actions, since those
 * paths cast getContext() to it; avatar and name clicks only act when the host is MainActivity or
 * PlayVideoActivity.
 */
public class PlayerTopView extends RelativeLayout implements OnClickListener, EventHandler.OnEventChangeListener {

	/**
	 * Set by the host to open its comment panel when the comment count is tapped; without it the
	 * tap does nothing.
	 */
	public interface OnShowCommentListener {
		void onShowComment();
	}

	/**
	 * Set by the host to open its gift panel for the current video; without it the gift icon does
	 * nothing.
	 */
	public interface OnShowGiftPanelListener {
		void onShowGiftPanel(CoinVideo video);
	}

	private OnShowCommentListener mShowCommentListener;
	private OnShowGiftPanelListener mShowGiftListener;

	/**
	 * 悬赏象牙的数目
	 */
	private TextView mDiamondCountTv;

	/**
	 * 头像圆圈
	 */
	private CircleImageView mCircleImgIv;

	/**
	 * 喜欢按钮
	 */
	private ImageView mLikeBtn;

	/**
	 * 点赞数量
	 */
	private TextView mVoteCountTv;

	/**
	 * 评论数量
	 */
	private TextView mCommentCountTv;

	/**
	 * 分享数量
	 */
	private TextView mShareCountTv;

	/**
	 * Share icon; its image and scale change during the share animation and go back to the plain
	 * icon on pause.
	 */
	private ImageView mShareView;

	/**
	 * 发布者昵称
	 */
	private TextView mUserNameTv;

	/**
	 * 视频标题
	 */
	private TextView mVideoTitleTv;

	/**
	 * 原创标记
	 */
	private TextView mVipOriginalTv;

	/**
	 * VIP标记
	 */
	private ImageView mVipFlagIv;

	/**
	 * 直播标记
	 */
	private ImageView mLiveFlagIv;

	/**
	 * 倒计时
	 */
	private WaveView mWaveView;

	/**
	 * 广告详情布局
	 */
	private LinearLayout mAdIntroLayout;

	/**
	 * Gift icon; tapping it asks the host to open the gift panel unless the viewer is the
	 * publisher.
	 */
	private ImageView mGiftDonateIv;

	/**
	 * Source tag passed in by setVideo; it goes into dialogs, follow actions, analytics events and
	 * the ad page message.
	 */
	private String mRefer;

	/**
	 * Created on the first share tap and reused for later taps.
	 */
	private ShareDialog mShareDialog;

	/**
	 * Created on the first diamond tap and reused; its dismiss listener refreshes the diamond
	 * count.
	 */
	private VideoDiamondDialog mVideoDiamondDialog;

	/**
	 * True from the moment a vote request starts until any of its callbacks runs; it blocks a
	 * second vote while one is in flight.
	 */
	private boolean isPraising;
	/**
	 * Tracks window attachment so animations and VoteVideoTask callbacks skip UI work once the
	 * view is detached.
	 */
	private boolean isAttached;

	/**
	 * Video being shown; most methods dereference it without a null check.
	 */
	private CoinVideo mVideo;

	/**
	 * All three constructors inflate the same layout into this view, look up the children and wire
	 * the click listeners in the same order.
	 */
	public PlayerTopView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_player_top, this);
		mDiamondCountTv = (TextView) findViewById(R.id.tv_bull_diamond_count);
		mCircleImgIv = (CircleImageView) findViewById(R.id.cir_user_pic);
		mLikeBtn =  findViewById(R.id.img_like);
		mVoteCountTv =  findViewById(R.id.tv_vote_count);
		mCommentCountTv =  findViewById(R.id.tv_comment_count);
		mShareView = findViewById(R.id.img_share);
		mShareCountTv = (TextView) findViewById(R.id.tv_share_count);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mVipOriginalTv = (TextView) findViewById(R.id.tv_vip_original);
		mVipFlagIv = (ImageView) findViewById(R.id.iv_vip_flag);
		mLiveFlagIv = (ImageView) findViewById(R.id.iv_living_flag);
		mWaveView =  findViewById(R.id.v_remain_vote_count);
		mAdIntroLayout =  findViewById(R.id.llayout_ad_tip);
		mGiftDonateIv = findViewById(R.id.img_donate_action);
		setListeners();
	}

	public PlayerTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_player_top, this);
		mDiamondCountTv = (TextView) findViewById(R.id.tv_bull_diamond_count);
		mCircleImgIv = (CircleImageView) findViewById(R.id.cir_user_pic);
		mLikeBtn =  findViewById(R.id.img_like);
		mVoteCountTv =  findViewById(R.id.tv_vote_count);
		mCommentCountTv =  findViewById(R.id.tv_comment_count);
		mShareView = findViewById(R.id.img_share);
		mShareCountTv = (TextView) findViewById(R.id.tv_share_count);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mVipOriginalTv = (TextView) findViewById(R.id.tv_vip_original);
		mVipFlagIv = (ImageView) findViewById(R.id.iv_vip_flag);
		mLiveFlagIv = (ImageView) findViewById(R.id.iv_living_flag);
		mWaveView =  findViewById(R.id.v_remain_vote_count);
		mAdIntroLayout =  findViewById(R.id.llayout_ad_tip);
		mGiftDonateIv = findViewById(R.id.img_donate_action);
		setListeners();
	}

	public PlayerTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_player_top, this);
		mDiamondCountTv = (TextView) findViewById(R.id.tv_bull_diamond_count);
		mCircleImgIv = (CircleImageView) findViewById(R.id.cir_user_pic);
		mLikeBtn =  findViewById(R.id.img_like);
		mVoteCountTv =  findViewById(R.id.tv_vote_count);
		mCommentCountTv =  findViewById(R.id.tv_comment_count);
		mShareView = findViewById(R.id.img_share);
		mShareCountTv = (TextView) findViewById(R.id.tv_share_count);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mVipOriginalTv = (TextView) findViewById(R.id.tv_vip_original);
		mVipFlagIv = (ImageView) findViewById(R.id.iv_vip_flag);
		mLiveFlagIv = (ImageView) findViewById(R.id.iv_living_flag);
		mWaveView =  findViewById(R.id.v_remain_vote_count);
		mAdIntroLayout =  findViewById(R.id.llayout_ad_tip);
		mGiftDonateIv = findViewById(R.id.img_donate_action);
		setListeners();
	}

	/**
	 * Registers for events only while attached, so onEventChange does not run for a detached view.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttached = true;
		EventHandler.INSTANCE.regist(this);
	}

	/**
	 * Unregistering here pairs with onAttachedToWindow; a view left registered would keep getting
	 * events after it leaves the screen.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttached = false;
		EventHandler.INSTANCE.unRegist(this);
	}

	/**
	 * 刷新VIP信息
	 * @param userInfo
	 */
	private void showVipFlag(UserInfo userInfo){
		// Both tags are hidden first so a view reused for another publisher keeps no old tag; vip
		// 1 shows the original-text tag, 2 the yellow icon, 3 the blue icon, and any other value
		// leaves both hidden; a null user leaves the tags as they were.
		if(userInfo != null){
			mVipOriginalTv.setVisibility(View.GONE);
			mVipFlagIv.setVisibility(View.GONE);
			if(userInfo.vip == 1){
				mVipOriginalTv.setVisibility(View.VISIBLE);
			}else if(userInfo.vip == 2){
				mVipFlagIv.setVisibility(View.VISIBLE);
				mVipFlagIv.setImageResource(R.mipmap.ic_vip_little_yellow);
			}else if(userInfo.vip == 3){
				mVipFlagIv.setVisibility(View.VISIBLE);
				mVipFlagIv.setImageResource(R.mipmap.ic_vip_little_blue);
			}
		}
	}

	/**
	 * Every clickable child is routed to the single onClick, which tells them apart by identity.
	 */
	private void setListeners() {
		mDiamondCountTv.setOnClickListener(this);
		mCircleImgIv.setOnClickListener(this);
		mLikeBtn.setOnClickListener(this);
		mCommentCountTv.setOnClickListener(this);
		mShareView.setOnClickListener(this);
		mVoteCountTv.setOnClickListener(this);
		mUserNameTv.setOnClickListener(this);
		mAdIntroLayout.setOnClickListener(this);
		mGiftDonateIv.setOnClickListener(this);
		mVideoTitleTv.setOnClickListener(this);
		mLiveFlagIv.setOnClickListener(this);
	}

	/**
	 * The video must be non-null, because its fields are read before any check; the name, avatar
	 * and VIP tag are only refreshed when a publisher is present.
	 */
	public void setVideo(String refer, CoinVideo video) {
		mRefer = refer;
		mVideo = video;
		mDiamondCountTv.setText(UIUtils.INSTANCE.getDouble2String(video.totalDiamond));
		if(StringUtil.isNull(video.title)){
			mVideoTitleTv.setVisibility(View.GONE);
		}else {
			mVideoTitleTv.setVisibility(View.VISIBLE);
			mVideoTitleTv.setText(video.title);
		}
		UserInfo userInfo = video.publisher;
		if(userInfo != null){
			mUserNameTv.setText(String.format("@%1$s",userInfo.nickName));
			ImageLoaderUtil.loadImage(userInfo.picAddress,mCircleImgIv);
			showVipFlag(userInfo);
		}
		// Fills the vote, comment and share counts, the wave gauge and the follow button from the
		// stored video.
		updateRemainVoteCount();
		// Hidden first and shown again only when the ad has non-empty intro text, so a reused view
		// does not keep an old ad strip.
		mAdIntroLayout.setVisibility(View.GONE);
		if(video.ad != null && !TextUtils.isEmpty(video.ad.adIntro)){
			mAdIntroLayout.setVisibility(View.VISIBLE);
		}
		// Only for the "pplays" refer, the bottom row gets doubled bottom padding; other refers
		// keep the layout's own padding.
		if ("pplays".equals(mRefer)) {
			LinearLayout rlaoutPlayerBottom = (LinearLayout) findViewById(R.id.rlaout_player_bottom);
			int padding = getResources().getDimensionPixelSize(R.dimen.global_padding);
			rlaoutPlayerBottom.setPadding(padding, padding, padding, padding * 2);
		}
		// A non-empty lsid on the publisher marks a live room, which shows the live flag that
		// gotoLive uses.
		if(mVideo != null && mVideo.publisher != null && StringUtil.isNotNull(mVideo.publisher.lsid)){
			mLiveFlagIv.setVisibility(View.VISIBLE);
		}else{
			mLiveFlagIv.setVisibility(View.GONE);
		}
	}

	/**
	 * Also called after a vote result and on resume, so all counts reflect the current video
	 * fields; mVideo must already be set.
	 */
	public void updateRemainVoteCount() {
		// The vote count's top drawable shows whether the viewer has already voted on this video.
		if(mVideo.liked){
			mVoteCountTv.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_small_elephant_sel,0,0);
		}else {
			mVoteCountTv.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_small_elephant_nor,0,0);
		}
		mVoteCountTv.setText(CommonUtil.getFilterCount(mVideo.ups));
		mCommentCountTv.setText(CommonUtil.getFilterCount(mVideo.commentCount));
		mShareCountTv.setText(CommonUtil.getFilterCount(mVideo.shareCount));
		updateWaveValue();
		// The follow button is hidden when the viewer is the publisher or already follows them,
		// and otherwise shows the unfollowed icon; with no publisher it is left as it was.
		if (mVideo.publisher != null) {
			if (Session.getInstance().isCurrentUser(mVideo.publisher.uid)) {
				mLikeBtn.setVisibility(View.INVISIBLE);
			} else {
				if (mVideo.publisher.isFocus) {
					mLikeBtn.setVisibility(View.INVISIBLE);
				} else {
					mLikeBtn.setVisibility(View.VISIBLE);
					mLikeBtn.setImageResource(R.mipmap.ic_unlike);
				}
			}
		}
	}

	/**
	 * Fills the gauge from the stored vote quota: a full gauge while votes remain, otherwise the
	 * share of the cooldown already restored.
	 */
	private void updateWaveValue(){
		// Also the default cooldown length when none is stored; VoteVideoTask stores the same 300
		// when votes run out.
		final int totalMinutes = 300;
		int rvc = PrefsUtil.getCommonIntPrefs("flag_remain_vote_count",10);
		int rms = PrefsUtil.getCommonIntPrefs("flag_restore_seconds",0);
		int cms = PrefsUtil.getCommonIntPrefs("flag_colddown_seconds",totalMinutes);
		// Integer percent of the cooldown restored, e.g. 90 restored of 300 gives 30.
		int currentValue = rms * 100 / cms;
		// With votes left the gauge is full. With none, the percent is clamped so the wave stays
		// visible and is not full until restoring ends: 5 of 300 gives 1, shown as 10; 285 gives
		// 95; 290 gives 96, shown as 95; 300 shows 100.
		if(rvc > 0){
			mWaveView.setProgressValue(100);
		}else{
			if(currentValue < 10){
				mWaveView.setProgressValue(10);
			}else if(currentValue < 95){
				mWaveView.setProgressValue(currentValue);
			}else if(currentValue < 100){
				mWaveView.setProgressValue(95);
			}else{
				mWaveView.setProgressValue(100);
			}
		}
		// The centre label is the count of votes left, not the percent.
		mWaveView.setCenterTitle(String.valueOf(rvc));
	}

	/**
	 * Returns the Y of the vote count view's top edge in window coordinates, read at call time, so
	 * it is only meaningful after layout.
	 */
	public float getGiftY() {
		int[] location = new int[2];
		mVoteCountTv.getLocationInWindow(location);//好远，就是Y值咯！
		float giftY = location[1];
		return giftY;
	}

	/**
	 * Host should call this on pause; it puts back the plain share icon and pauses the wave
	 * animation.
	 */
	public void onPause() {
		resetShareAnimate();
		if(mWaveView != null){
			mWaveView.pauseAnimation();
		}
	}

	/**
	 * Replaces the stored video before refreshing, so counts changed while paused are shown; the
	 * host must pass a non-null video.
	 */
	public void onResume(CoinVideo video) {
		mVideo = video;
		updateRemainVoteCount();
		if(mWaveView != null){
			mWaveView.resumeAnimation();
		}
	}

	/**
	 * Handles every clickable child by identity against the stored fields; most branches read
	 * mVideo, so setVideo must have run first.
	 */
	@Override
	public void onClick(View v) {
		if (v == mDiamondCountTv) {
			if (mVideoDiamondDialog == null) {
				// The dialog is built once with the refer at that time; later refer changes do not
				// reach it.
				mVideoDiamondDialog = new VideoDiamondDialog((BaseActivity) getContext(), mRefer);
				// The count is re-read from mVideo on dismiss, so a change the dialog makes to
				// totalDiamond shows up without another setVideo.
				mVideoDiamondDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mDiamondCountTv.setText(UIUtils.INSTANCE.getDouble2String(mVideo.totalDiamond));
					}
				});
			}
			mVideoDiamondDialog.showDialog(mVideo);
		} else if (v == mCircleImgIv) {
			// The avatar switches to the user page; in PlayVideoActivity, if the publisher is the
			// user the page was opened from, it finishes the activity to go back instead of
			// stacking the same user again.
			if (getContext() instanceof MainActivity) {
				((MainActivity) getContext()).showFragment(2);
			} else if (getContext() instanceof PlayVideoActivity) {
				if (((PlayVideoActivity) getContext())
						.isSameToFromUser(mVideo.publisher)) {
					((PlayVideoActivity) getContext())
							.finish();
				} else {
					((PlayVideoActivity) getContext())
							.showFragment(PlayVideoActivity.POS_USER);
				}
			}
		} else if (v == mLikeBtn) {
			// Follow is always sent with true; the button's state then changes through the
			// follower event in onEventChange.
			if (mVideo != null && mVideo.publisher != null) {
				UserFollower.INSTANCE.doFollowAction(mVideo.publisher,true, mRefer);
			}
		} else if (v == mCommentCountTv) {
			if (mShowCommentListener != null) {
				// Disabling the count for 1000 ms stops a fast double tap from opening the comment
				// panel twice.
				mCommentCountTv.setEnabled(false);
				mShowCommentListener.onShowComment();
				mCommentCountTv.postDelayed(new Runnable() {
					@Override
					public void run() {
						mCommentCountTv.setEnabled(true);
					}
				}, 1000);
			}
		} else if(v == mShareView){
			// The share dialog is built once and reused; each tap shares the current mVideo.
			if(mShareDialog == null){
				mShareDialog = new ShareDialog((BaseActivity) getContext(),mRefer);
			}
			mShareDialog.shareVideo(mVideo);
		} else if (v == mVoteCountTv) {
			// checkLegalVote shows the reason when a vote is refused; doVote checks again and adds
			// the in-flight guard.
			if(checkLegalVote()){
				// A plain tap votes with no ticket; a ticket only comes back through the
				// verification event.
				doVote(null);
			}
		} else if(v == mUserNameTv){
			if (getContext() instanceof MainActivity) {
				((MainActivity) getContext()).showFragment(2);
			} else if (getContext() instanceof PlayVideoActivity) {
				((PlayVideoActivity) getContext()).showFragment(PlayVideoActivity.POS_USER);
			}
		} else if(v == mGiftDonateIv){
			if (mVideo != null && mShowGiftListener != null) {
				// The viewer's own video gives a short message in place of the gift panel.
				if(mVideo.publisher != null && Session.getInstance().isCurrentUser(mVideo.publisher.uid)){
					UIUtils.INSTANCE.showShortMessage(findViewById(R.id.rlayout_play_top_root),
							R.string.gift_donate_self);
				}else{
					mShowGiftListener.onShowGiftPanel(mVideo);
					Analytics.getInstance().event("btncli","type:gift","refer:"+ mRefer);
				}
			}
		} else if (v == mAdIntroLayout || v == mVideoTitleTv) {
			// The title shares this branch with the ad strip; without an ad, tapping either does
			// nothing.
			if(mVideo.ad != null){
				openWeb(mVideo.ad.adIntro);
				Analytics.getInstance().event("btncli", "type:ad_intro", "refer:" + mRefer);
			}
		} else if(v == mLiveFlagIv){
			gotoLive();
		}
	}

	/**
	 * Looks up the publisher's live room and enters it only when the returned status is live; with
	 * no lsid it returns at once, and with no network it shows a toast.
	 */
	private void gotoLive(){
		if(mVideo == null || mVideo.publisher == null || StringUtil.isNull(mVideo.publisher.lsid)){
			return;
		}
		if(!NetworkUtil.isConnected(getContext())){
			CommonUtil.showToast(getContext().getString(R.string.no_net_error));
			return;
		}
		// The listener runs later; a missing content or live block, or a failed request, shows the
		// retry toast, and a status other than 100 shows the closed toast.
		new LiveInfoTask(getContext(), mVideo.publisher.lsid, true, new LiveInfoTask.LiveInfoListener() {
			@Override
			public void onGetLiveInfoSuccess(LiveUserInfoContent content) {
				// Entering the room casts the context to BaseActivity, so the host must be one.
				if(content != null && content.live != null){
					// 100 表示正在直播
					if(content.live.liveStatus != 100){
						CommonUtil.showToast(getContext(),R.string.live_has_closed, Toast.LENGTH_SHORT);
					}else{
						LiveUtil.gotoLive((BaseActivity)getContext(),content.live);
					}
				}else{
					CommonUtil.showToast(getContext(),R.string.live_info_fail_retry, Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onGetLiveInfoFail() {
				CommonUtil.showToast(getContext(),R.string.live_info_fail_retry, Toast.LENGTH_LONG);
			}
		}).start(LiveUserInfoContent.class);
	}

	/**
	 * Adds the ad id to the intro address and opens it in the in-app web page with the video
	 * title, the refer as source and "p_ad" as refer.
	 */
	private void openWeb(String url){
		if(TextUtils.isEmpty(url)){
			return;
		}
		Message message = new Message();
		// The join keeps the query valid: "page" becomes "page?adid=" plus the id, "page?k=v"
		// takes "&adid=", and an address already ending in "?" or "&" takes "adid=" with no extra
		// separator.
		if(url.contains("?")){
			if(!url.endsWith("?") && !url.endsWith("&")){
				url = url.concat("&adid=").concat(mVideo.ad.adid);
			}else{
				url = url.concat("adid=").concat(mVideo.ad.adid);
			}
		}else{
			url = url.concat("?adid=").concat(mVideo.ad.adid);
		}
		message.url = url;
		message.title = mVideo.title;
		message.source = mRefer;
		message.refer = "p_ad";
		CommonWebviewActivity.invoke(getContext(), message);
	}

	/**
	 * A vote is legal only when there is a publisher, the video is not yet voted, the viewer is
	 * not the publisher and the stored quota is above zero; each refusal shows its own message,
	 * and a missing video or publisher refuses silently.
	 */
	private boolean checkLegalVote(){
		boolean legalVote = false;
		if (mVideo != null && mVideo.publisher != null) {
			if (mVideo.liked) {
				UIUtils.INSTANCE.showShortMessage(findViewById(R.id.rlayout_play_top_root),
						R.string.praise_has);
			} else if (Session.getInstance().isCurrentUser(mVideo.publisher.uid)) {
				UIUtils.INSTANCE.showShortMessage(findViewById(R.id.rlayout_play_top_root),
						R.string.praise_no_for_me);
			} else if (!(PrefsUtil.getCommonIntPrefs(
					"flag_remain_vote_count", 10) > 0)) {
				UIUtils.INSTANCE.showShortMessage(findViewById(R.id.rlayout_play_top_root),
						R.string.praise_out);
			} else {
				legalVote = true;
			}
		}
		return legalVote;
	}
	
	/**
	 * Entry point for both the tap and the ticket event; the animation starts before the request,
	 * so it plays even when the server refuses.
	 */
	public void doVote(String ticket){
		// isPraising drops taps and ticket events that arrive while a request is in flight.
		if(checkLegalVote() && !isPraising){
			isPraising = true;
			doVoteAnimate();
			// The task holds this view weakly and resets isPraising in each callback.
			new VoteVideoTask(this,ticket).start(ResultInfoContent.class);
		}
	}

	/**
	 * 执行点赞动画
	 */
	private void doVoteAnimate() {
		// The flying icon is added as a child of this view for the animation; nothing here removes
		// it.
		final ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(R.mipmap.ic_big_elephant_sel);
		addView(imageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		PointF point0 = new PointF();
		// The start is near the screen centre, offset by 75 px; width 1080 and height 1920 give
		// (465, 885).
		point0.x = ScreenUtil.getScreenWidth(getContext()) / 2 - 75;
		point0.y = ScreenUtil.getScreenHeight(getContext()) / 2 - 75;
		PointF point1 = null;
		if (getContext() instanceof MainActivity) {
			point1 = ((MainActivity) getContext()).getDiamondPoint();
		} else if (getContext() instanceof PlayVideoActivity) {
			point1 = ((PlayVideoActivity) getContext()).getDiamondPoint();
		}
		// The end point comes from the host; any other host, or a null point, skips the flight.
		if (point1 != null) {
			PointF point2 = new PointF();
			// The control point is halfway across at the start's height, so the curve leaves
			// sideways before bending toward the target: start (465, 885) and end (900, 100) give
			// control (682.5, 885).
			point2.x = (point0.x + point1.x) / 2;
			point2.y = point0.y;
			AnimationUtils.executeBesselAnimation(imageView, point0, point2, point1);
		}
	}

	public void setOnShowCommentListener(OnShowCommentListener listener) {
		mShowCommentListener = listener;
	}

	public void setOnShowGiftPanelListener(OnShowGiftPanelListener listener) {
		mShowGiftListener = listener;
	}

	/**
	 * Each branch matches one event code; apart from the follower branch, they read mVideo without
	 * a null check, so setVideo must have run before events arrive.
	 */
	@Override
	public void onEventChange(@NonNull EventHandler.Event event) {
		// Only a follow change for this video's publisher matters; its isFocus is copied onto the
		// stored publisher so later refreshes agree.
		if (event.getWhat() == EventHandler.INSTANCE.getEVENT_FOLLOWER() && event.getObj() != null) {
			final UserInfo user = (UserInfo) event.getObj();
			if (mVideo.publisher != null && user.uid != null
					&& user.uid.equals(mVideo.publisher.uid)) {
				mVideo.publisher.isFocus = ((UserInfo) event.getObj()).isFocus;
				if (mVideo.publisher.isFocus) {
					startLikeAnimate();
				} else {
					// Unfollowing puts back alpha, scale and rotation, which the fade-out leaves
					// at zero, then shows the unfollowed icon again.
					mLikeBtn.setAlpha(1.0f);
					mLikeBtn.setScaleX(1.0f);
					mLikeBtn.setScaleY(1.0f);
					mLikeBtn.setRotation(0.0f);
					mLikeBtn.setVisibility(View.VISIBLE);
					mLikeBtn.setImageResource(R.mipmap.ic_unlike);
				}
			}
		} else if (event.getWhat() == EventHandler.INSTANCE.getEVENT_SHARE()) {
			// Share counts are only bumped when the stored share type is 1, the stored shared wid
			// matches this video and the event reports success; each such event adds one.
			int type = PrefsUtil.getCommonIntPrefs("flag_share_type",0);
			if(type == 1){
				String shareVideoWid = PrefsUtil.getCommonStringPrefs("flag_share_video_wid",null);
				if (mVideo.wid.equals(shareVideoWid) && event.getResult()) {
					mVideo.shareCount = mVideo.shareCount + 1;
					mShareCountTv.setText(CommonUtil.getFilterCount(mVideo.shareCount));
				}
			}
		} else if (event.getWhat() == EventHandler.INSTANCE.getEVENT_COMMENT()) {
			// Only re-renders the stored comment count for the matching wid; this branch does not
			// change the count.
			String wid = (String) event.getObj();
			if (mVideo.wid.equals(wid)) {
				mCommentCountTv.setText(CommonUtil.getFilterCount(mVideo.commentCount));
			}
		}else if (event.getWhat() == EventHandler.INSTANCE.getEVENT_UPDATE_VOTE_COUNT()) {
			// Quota changes elsewhere refresh the gauge and the label only.
			updateWaveValue();
		}else if(event.getWhat() == EventHandler.INSTANCE.getEVENT_VERTIFY_TICKET_VOT()
				&& event.getObj() != null && mVideo.wid.equals(event.getExtra())){
			// The event object is the ticket and its extra the wid; the vote is retried only for
			// this video and still passes doVote's checks.
			doVote((String)event.getObj());
		}
	}

	/**
	 * Rocks the follow button to 45 degrees over 500 ms, then shows the followed icon, resets the
	 * rotation and chains the fade-out.
	 */
	private void startLikeAnimate() {
		ObjectAnimator rotation = ObjectAnimator.ofFloat(mLikeBtn, "rotation", 0, 45);
		rotation.setInterpolator(new BounceInterpolator());
		rotation.setDuration(500);
		rotation.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mLikeBtn.setImageResource(R.mipmap.ic_like);
				mLikeBtn.setRotation(0.0f);
				startDisLikeAnimate();
			}
		});
		rotation.start();
	}

	/**
	 * Fades and shrinks the button to zero together over 500 ms, then hides it; the unfollow
	 * branch restores these values.
	 */
	private void startDisLikeAnimate() {
		ObjectAnimator alpha = ObjectAnimator.ofFloat(mLikeBtn, "alpha", 1, 0);
		ObjectAnimator sx = ObjectAnimator.ofFloat(mLikeBtn, "scaleX", 1, 0);
		ObjectAnimator sy = ObjectAnimator.ofFloat(mLikeBtn, "scaleY", 1, 0);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setDuration(500);
		animatorSet.play(alpha).with(sx).with(sy);
		animatorSet.addListener(new SimpleAnimatorListener() {

			@Override
			public void onAnimationEnd(Animator animation) {
				mLikeBtn.setVisibility(View.INVISIBLE);
			}
		});
		animatorSet.start();
	}

	/**
	 * Only the icon is reset; scale and rotation already end at 1 and 360 after
	 * zoomOutShareAnimate.
	 */
	public void resetShareAnimate() {
		mShareView.setImageResource(R.mipmap.ic_share);
	}

	/**
	 * Shrinks the share icon to 30% over 500 ms, then chains the regrow; skipped while detached.
	 */
	public void startShareAnimate() {
		if (!isAttached) {
			return;
		}
		ObjectAnimator sx = ObjectAnimator.ofFloat(mShareView, "scaleX", 1, 0.3f);
		ObjectAnimator sy = ObjectAnimator.ofFloat(mShareView, "scaleY", 1, 0.3f);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setDuration(500);
		animatorSet.play(sx).with(sy);
		animatorSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				zoomOutShareAnimate();
			}
		});
		animatorSet.start();
	}

	/**
	 * Swaps in the friend-share icon, then grows it back to full size with a full spin over 500 ms
	 * under a bounce.
	 */
	private void zoomOutShareAnimate() {
		mShareView.setImageResource(R.mipmap.ic_share_friend);
		ObjectAnimator sx = ObjectAnimator.ofFloat(mShareView, "scaleX", 0.3f, 1);
		ObjectAnimator sy = ObjectAnimator.ofFloat(mShareView, "scaleY", 0.3f, 1);
		ObjectAnimator rotation = ObjectAnimator.ofFloat(mShareView, "rotation", 0, 360);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new BounceInterpolator());
		animatorSet.setDuration(500);
		animatorSet.play(sx).with(sy).with(rotation);
		animatorSet.start();
	}

	/**
	 * Sends one vote request for the owner's current video; callbacks reach the view through a
	 * weak reference, so a pending request does not keep it alive.
	 */
	private static class VoteVideoTask extends
			GsonRequestWrapper<ResultInfoContent> {
		/**
		 * May be cleared once the view is gone; each callback checks for null.
		 */
		private WeakReference<PlayerTopView> mOwner;
		private String ticket;

		private VoteVideoTask(PlayerTopView playerTopView,String ticket) {
			this.ticket = ticket;
			mOwner = new WeakReference<>(playerTopView);
		}

		/**
		 * A missing or detached owner yields an empty URL; otherwise the query carries the wid,
		 * direct set to 1 and the ticket, which is null for a plain tap.
		 */
		@Override
		protected String generalUrl() {
			PlayerTopView top = mOwner.get();
			String url = "";
			if (top != null && top.isAttached) {
				ParamBuilder param = new ParamBuilder();
				param.append("wid", top.mVideo.wid);
				param.append("direct", "1");
				param.append("ticket", ticket);
				url = WaquAPI.getInstance().parseGetUrl(param.getParamList(),
						WaquAPI.getInstance().VIDEO_VOTE);
			}
			return url;
		}

		/**
		 * A 403 logs the user out; other auth codes only clear the in-flight flag.
		 */
		@Override
		protected void onAuthFailure(int errorCode) {
			PlayerTopView top = mOwner.get();
			if (top != null) {
				top.isPraising = false;
			}
			// Apart from clearing isPraising, callbacks that arrive after the view is detached
			// are dropped.
			if (top != null && top.isAttached) {
				top.isPraising = false;
				if (errorCode == 403) {
					BullApplication.getInstance().logout("");
				}
			}
		}

		/**
		 * Failure clears the flag and, only while attached, shows the generic fail message.
		 */
		@Override
		protected void onError(int errorCode, RequestError error) {
			PlayerTopView top = mOwner.get();
			if (top != null) {
				top.isPraising = false;
			}
			if (top != null && top.isAttached) {
				top.isPraising = false;
				UIUtils.INSTANCE.showShortMessage(top,R.string.praise_fail);
			}
		}

		/**
		 * A null result only shows the fail message. Otherwise the server's vote quota is stored
		 * first, then success marks the video voted and adds one up.
		 */
		@Override
		protected void onSuccess(ResultInfoContent result) {
			PlayerTopView top = mOwner.get();
			if (top != null) {
				top.isPraising = false;
			}
			if (top != null && top.isAttached) {
				top.isPraising = false;
				if (result != null) {
					// The stored quota feeds both checkLegalVote and the gauge, so it is saved
					// whether or not the vote counted.
					PrefsUtil.saveCommonIntPrefs("flag_remain_vote_count", result.remainVotes);
					if (result.success) {
						top.mVideo.liked = true;
						top.mVideo.ups++;
						Analytics.getInstance().event("vp", "info:"+ top.mVideo.wid, "type:video",
								"refer:"+ top.mRefer);
					}else{
						// A refusal with tk_check opens the verification screen over the top
						// activity, if it is still alive; the extras carry this video's wid and
						// the ticket event code that onEventChange matches.
						Activity topActivity = BullApplication.getInstance().getTopActivity();
						if(result.tk_check && topActivity != null && !topActivity.isFinishing()){
							Intent intent = new Intent(topActivity, VerifyPopupActivity.class);
							intent.putExtra("VerifyKey",top.mVideo.wid);
							intent.putExtra("Verify",EventHandler.INSTANCE.getEVENT_VERTIFY_TICKET_VOT());
							topActivity.startActivity(intent);
						}
						// The server message is shown when present, else the generic fail text.
						String errorToast = result.msg;
						if(StringUtil.isNull(errorToast)){
							errorToast = top.getContext().getResources().getString(R.string.praise_fail);
						}
						UIUtils.INSTANCE.showShortMessage(top.getContext(),errorToast);
					}
					// With no votes left the cooldown restarts at 0 of 300 seconds, so
					// updateWaveValue computes 0 percent and shows the minimum of 10.
					if (result.remainVotes <= 0) {
						PrefsUtil.saveCommonIntPrefs("flag_restore_seconds", 0);
						PrefsUtil.saveCommonIntPrefs("flag_colddown_seconds", 300);
					}
					// Redraws the vote icon and count, the gauge and the follow button from the
					// updated video and stored quota.
					top.updateRemainVoteCount();
				} else {
					UIUtils.INSTANCE.showShortMessage(top, R.string.praise_fail);
				}
			}
		}

	}
}
