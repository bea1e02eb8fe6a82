/*
 * Draws the single mic seat of a live room and handles taps on it. Each constructor requires the
 * context to be an AvLiveActivity, inflates the seat layout, and captures the activity's
 * LiveOnMicHelper and current user once. onLineMicUpdate redraws the seat from an OnLineMic
 * snapshot: the avatar, a forbid badge, and a ripple that plays while the occupant speaks. A tap
 * either opens the occupant's info through the helper or, when the seat is empty, asks the helper
 * to take the mic.
 */
package com.jx.android.elephant.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.helper.LiveOnMicHelper;
import com.jx.android.elephant.live.model.OnLineMic;
import com.jx.android.elephant.live.model.SeatMember;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class OnLineSeatMemberView extends LinearLayout implements View.OnClickListener  {
	private RelativeLayout mSingleSeatRlayout;
	private CircleImageView mSingleSeatIv ;
	private ImageView mSingleForbidIv ;
	private RippleBackground mSingleSeatOnlineAnimIv;

	private UserInfo userInfo ;
	
	private AvLiveActivity mAvLiveActivity;
	private LiveOnMicHelper mOnLineHelper;

	public OnLineSeatMemberView(Context context) {
		super(context);
		// The cast throws ClassCastException for any other context type. The helper and user read
		// below are captured here and are not fetched again later.
		mAvLiveActivity = ((AvLiveActivity)getContext());
		inflate(mAvLiveActivity, R.layout.layer_live_on_line_member, this);
		mSingleSeatRlayout = (RelativeLayout) findViewById(R.id.rlayout_single_seat);
		mSingleSeatIv = (CircleImageView) findViewById(R.id.iv_online_single_user);
		mSingleForbidIv = (ImageView) findViewById(R.id.iv_single_forbid);
		mSingleSeatOnlineAnimIv = (RippleBackground) findViewById(R.id.rip_anim_single_on_line);

		mOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();
		userInfo = mAvLiveActivity.getUserInfo();

		mSingleSeatRlayout.setOnClickListener(this) ;
	}

	public OnLineSeatMemberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAvLiveActivity = ((AvLiveActivity)getContext());
		inflate(mAvLiveActivity, R.layout.layer_live_on_line_member, this);
		mSingleSeatRlayout = (RelativeLayout) findViewById(R.id.rlayout_single_seat);
		mSingleSeatIv = (CircleImageView) findViewById(R.id.iv_online_single_user);
		mSingleForbidIv = (ImageView) findViewById(R.id.iv_single_forbid);
		mSingleSeatOnlineAnimIv = (RippleBackground) findViewById(R.id.rip_anim_single_on_line);
		
		mOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();
		userInfo = mAvLiveActivity.getUserInfo();
		mSingleSeatRlayout.setOnClickListener(this) ;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public OnLineSeatMemberView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAvLiveActivity = ((AvLiveActivity)getContext());
		inflate(mAvLiveActivity, R.layout.layer_live_on_line_member, this);
		mSingleSeatRlayout = (RelativeLayout) findViewById(R.id.rlayout_single_seat);
		mSingleSeatIv = (CircleImageView) findViewById(R.id.iv_online_single_user);
		mSingleForbidIv = (ImageView) findViewById(R.id.iv_single_forbid);
		mSingleSeatOnlineAnimIv = (RippleBackground) findViewById(R.id.rip_anim_single_on_line);
		
		mOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();
		userInfo = mAvLiveActivity.getUserInfo();
		mSingleSeatRlayout.setOnClickListener(this) ;
	}

	/**
	 * The ripple is made visible before it starts. stopOnLineAnim reverses the order and uses
	 * GONE, so the ripple then takes no layout space.
	 */
	private void startOnLineAnim(RippleBackground animIv) {
		if(animIv != null){
			animIv.setVisibility(VISIBLE);
			animIv.startRippleAnimation();
		}
	}

	private void stopOnLineAnim(RippleBackground animIv) {
		if(animIv != null){
			animIv.stopRippleAnimation();
			animIv.setVisibility(GONE);
		}
	}

	public void onLineMicUpdate(OnLineMic onLineMic) {
		// A null snapshot leaves the seat as it was. A single entry with an empty uid is drawn as
		// an empty seat.
		if(onLineMic != null) {
			if(onLineMic.single != null && !StringUtil.isNull(onLineMic.single.uid)) {
				ImageLoaderUtil.loadImage(onLineMic.single.picAddress, mSingleSeatIv);
				// For a forbidden occupant, isSpeak is forced to false on the passed snapshot and
				// the helper closes the mic. The speak check below therefore always stops the
				// ripple for them.
				if(onLineMic.single.isForbid){
					mSingleForbidIv.setVisibility(VISIBLE);
					onLineMic.single.isSpeak = false;
					mOnLineHelper.closeMic();
				}else{
					mSingleForbidIv.setVisibility(View.GONE);
				}
				
				if(onLineMic.single.isSpeak){
					startOnLineAnim(mSingleSeatOnlineAnimIv);
				}else{
					stopOnLineAnim(mSingleSeatOnlineAnimIv);
				}
			} else {
				mSingleForbidIv.setVisibility(View.GONE);
				stopOnLineAnim(mSingleSeatOnlineAnimIv);
				// For an empty seat, the badge and ripple are cleared and the add-seat placeholder
				// replaces the avatar.
				ImageLoaderUtil.loadImage(R.mipmap.ic_add_seat, mSingleSeatIv);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(mAvLiveActivity == null || mAvLiveActivity.isFinishing() || mOnLineHelper == null) {
			return;
		}
		if (v == mSingleSeatRlayout) {  // 单人连麦界面
			// When isForbidden(true) reports true, the tap does nothing more.
			if (mAvLiveActivity.isForbidden(true)) {
				return;
			}
			// The occupant is read from the helper at tap time, not from the last snapshot passed
			// to onLineMicUpdate.
			SeatMember seatMember = mOnLineHelper.getSeatMember();
			if(null != seatMember && !StringUtil.isNull(seatMember.uid)) {
				mOnLineHelper.showMemberInfoView(seatMember);
			} else {
				// Taking an empty seat is offered to everyone except the room creator. A null user
				// is treated as a non-creator.
				// The room creator gets the seat's price setting instead.
				if(userInfo == null || !userInfo.isLiveCreater){
					mOnLineHelper.doActionOnMic();
				} else {
					mOnLineHelper.showSettingView();
				}
			}
		}
	}
}
