/*
 * The top overlay of a live-stream screen. It shows the anchor's avatar, name, room id and fan
 * count, a follow button, the online viewer count, up to three viewer avatars, two running totals,
 * an optional operation banner and a warning card. It must be hosted by an AvLiveActivity, because
 * every constructor casts the context to one. setLive fills the view from a Live and stores it in
 * mLive. The update methods are then called as values change, and several of them write back into
 * mLive.anchor, so setLive must come first. onClick sends taps to a web page, the follow action,
 * the activity's gift helper, or the two listener interfaces.
 */
package com.jx.android.elephant.live.txy.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.components.UserFollower;
import com.jx.android.elephant.content.LiveUserInfoContent;
import com.jx.android.elephant.im.content.UserFaceContent;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.CommonWebviewActivity;
import com.jx.android.elephant.ui.dialog.CustomDialog;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * Listens for clicks on its own child views, so a single onClick tells them apart by comparing
 * view references.
 */
public class LiveTopView extends RelativeLayout implements OnClickListener {
	private CircleImageView mFirstUserPic, mSecondUserPic, mThirdUserPic ,mAnchorPic;
	private TextView mOnlineCountTv, mTicketCountTv, mFireCountTv, mHuoNiuIdTv, mLikeBtnTv, mFansCountTv, mAnchorNameTv;
	private ImageView mLiveOp, mWarringIv;
	private ImageButton mCloseBtn;

	/**
	 * Running totals that only grow: updateAnchorProperty ignores any amount lower than what is
	 * already shown.
	 */
	private long mTotalTicketCount, mTotalFireCount;
	/**
	 * Never negative: updateOnlineCount clamps to zero before storing.
	 */
	private int mOnlineCount;

	private AvLiveActivity mLiveActivity;
	/**
	 * Viewers whose avatars are in the three slots, kept so onClick can open their profile by uid;
	 * all three are nulled when the face list is empty.
	 */
	private Anchor mFirstAnchor, mSecondAnchor, mThirdAnchor;
	private Live mLive;
	
	private OnShowOnlineTopListListener mListener;
	private OnCloseLiveListener mOnCloseLiveListener;

	public LiveTopView(Context context) {
		super(context);
		// Throws ClassCastException if the view is inflated in any context other than an
		// AvLiveActivity.
		mLiveActivity = (AvLiveActivity)getContext();
		inflate(mLiveActivity, R.layout.include_live_top_view, this);
		mAnchorPic = (CircleImageView) findViewById(R.id.cir_user_pic);
		mAnchorNameTv = (TextView)findViewById(R.id.tv_user_name);
		mFansCountTv = (TextView) findViewById(R.id.tv_user_fans_count);
		mLikeBtnTv = (TextView) findViewById(R.id.tv_like);
		mFirstUserPic = (CircleImageView) findViewById(R.id.img_first_user);
		mSecondUserPic = (CircleImageView) findViewById(R.id.img_second_user);
		mThirdUserPic = (CircleImageView) findViewById(R.id.img_third_user);
		mOnlineCountTv = (TextView) findViewById(R.id.tv_online_count);
		mCloseBtn = (ImageButton) findViewById(R.id.imgbtn_exit_live);
		mTicketCountTv = (TextView) findViewById(R.id.tv_fire_ticket_count);
		mFireCountTv = (TextView) findViewById(R.id.tv_fire_flame_count);
		mHuoNiuIdTv = (TextView) findViewById(R.id.tv_huoniu_id);
		mLiveOp = (ImageView) findViewById(R.id.img_live_action);
		mWarringIv = (ImageView) findViewById(R.id.btn_warring_card);
		setListeners();

		// initial values before live data arrives
		updateOnlineCount(1);
		// Both totals start at zero, and 0 >= 0 passes each check in updateAnchorProperty, so both
		// counters show the formatted zero.
		updateAnchorProperty(0, 0);
		mFansCountTv.setText(String.format(mLiveActivity.getString(R.string.live_fans_count), "0"));
	}

	/**
	 * Same setup as the one-argument constructor, used when the view is inflated from XML.
	 */
	public LiveTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLiveActivity = (AvLiveActivity)getContext();
		inflate(mLiveActivity, R.layout.include_live_top_view, this);
		mAnchorPic = (CircleImageView) findViewById(R.id.cir_user_pic);
		mAnchorNameTv = (TextView)findViewById(R.id.tv_user_name);
		mFansCountTv = (TextView) findViewById(R.id.tv_user_fans_count);
		mLikeBtnTv = (TextView) findViewById(R.id.tv_like);
		mFirstUserPic = (CircleImageView) findViewById(R.id.img_first_user);
		mSecondUserPic = (CircleImageView) findViewById(R.id.img_second_user);
		mThirdUserPic = (CircleImageView) findViewById(R.id.img_third_user);
		mOnlineCountTv = (TextView) findViewById(R.id.tv_online_count);
		mCloseBtn = (ImageButton) findViewById(R.id.imgbtn_exit_live);
		mTicketCountTv = (TextView) findViewById(R.id.tv_fire_ticket_count);
		mFireCountTv = (TextView) findViewById(R.id.tv_fire_flame_count);
		mHuoNiuIdTv = (TextView) findViewById(R.id.tv_huoniu_id);
		mLiveOp = (ImageView) findViewById(R.id.img_live_action);
		mWarringIv = (ImageView) findViewById(R.id.btn_warring_card);
		setListeners();

		// initial values before live data arrives
		updateOnlineCount(1);
		updateAnchorProperty(0, 0);
		mFansCountTv.setText(String.format(mLiveActivity.getString(R.string.live_fans_count), "0"));
	}

	/**
	 * Same setup again, with a default style attribute.
	 */
	public LiveTopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mLiveActivity = (AvLiveActivity)getContext();
		inflate(mLiveActivity, R.layout.include_live_top_view, this);
		mAnchorPic = (CircleImageView) findViewById(R.id.cir_user_pic);
		mAnchorNameTv = (TextView)findViewById(R.id.tv_user_name);
		mFansCountTv = (TextView) findViewById(R.id.tv_user_fans_count);
		mLikeBtnTv = (TextView) findViewById(R.id.tv_like);
		mFirstUserPic = (CircleImageView) findViewById(R.id.img_first_user);
		mSecondUserPic = (CircleImageView) findViewById(R.id.img_second_user);
		mThirdUserPic = (CircleImageView) findViewById(R.id.img_third_user);
		mOnlineCountTv = (TextView) findViewById(R.id.tv_online_count);
		mCloseBtn = (ImageButton) findViewById(R.id.imgbtn_exit_live);
		mTicketCountTv = (TextView) findViewById(R.id.tv_fire_ticket_count);
		mFireCountTv = (TextView) findViewById(R.id.tv_fire_flame_count);
		mHuoNiuIdTv = (TextView) findViewById(R.id.tv_huoniu_id);
		mLiveOp = (ImageView) findViewById(R.id.img_live_action);
		mWarringIv = (ImageView) findViewById(R.id.btn_warring_card);
		setListeners();

		// initial values before live data arrives
		updateOnlineCount(1);
		updateAnchorProperty(0, 0);
		mFansCountTv.setText(String.format(mLiveActivity.getString(R.string.live_fans_count), "0"));
	}

	/**
	 * Eleven child views route here, including the avatars, counters, banner, follow, close and
	 * warning views; the anchor name, fans and room-id texts are not clickable.
	 */
	private void setListeners() {
		mAnchorPic.setOnClickListener(this);
		mLiveOp.setOnClickListener(this);
		mLikeBtnTv.setOnClickListener(this);
		mFirstUserPic.setOnClickListener(this);
		mSecondUserPic.setOnClickListener(this);
		mThirdUserPic.setOnClickListener(this);
		mTicketCountTv.setOnClickListener(this);
		mFireCountTv.setOnClickListener(this);
		mOnlineCountTv.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		mWarringIv.setOnClickListener(this);
	}

	/**
	 * Returns without change when live or its anchor is null, leaving mLive as it was. Otherwise
	 * it fills every anchor field and counter from this one object.
	 */
	public void setLive(Live live, LiveUserInfoContent liveUserInfoContent) {
		if(live == null || live.anchor == null)
			return;
		mLive = live;
		mAnchorNameTv.setText(mLive.anchor.nickName);
		mHuoNiuIdTv.setText(String.format(mLiveActivity.getString(R.string.user_room_id), mLive.anchor.roomId));
		ImageLoaderUtil.loadImage(mLive.anchor.picAddress, mAnchorPic);
		updateFansCount(mLive.anchor.fansCount);
		updateOnlineCount(mLive.onlineCount);
		setLiveAd(liveUserInfoContent);
		updateAnchorProperty(mLive.ticketAmount, mLive.fireAmount);

		//同一个主播为自己，不显示关注按钮
		if(Session.getInstance().getCurUserInfo().isLiveCreater) {
			mLikeBtnTv.setVisibility(View.GONE);
		} else {
			// Only viewers other than the live creator get a follow button, shown or hidden by the
			// anchor's isFocus flag.
			updateLikeStatus(mLive.anchor);
		}
	}

	/**
	 * Clamps a negative count to 0 and writes it back into mLive.anchor, so setLive must already
	 * have stored a Live with an anchor.
	 */
	public void updateFansCount(int fansCount) {
		if(fansCount < 0) fansCount = 0;
		mLive.anchor.fansCount = fansCount;
		mFansCountTv.setText(String.format(mLiveActivity.getString(R.string.live_fans_count), CommonUtil.getFilterCount(fansCount)));
	}

	public void updateOnlineCount(int onlineCount) {
		// A count of zero or less hides the counter instead of showing 0, e.g.
		// updateOnlineCount(-3) stores 0 and hides the text.
		mOnlineCount = onlineCount < 0 ? 0 : onlineCount;

		if (mOnlineCount <= 0) {
			mOnlineCountTv.setVisibility(View.GONE);
		} else {
			mOnlineCountTv.setVisibility(View.VISIBLE);
			mOnlineCountTv.setText(String.format(mLiveActivity.getString(R.string.live_online_count),
					CommonUtil.getFilterCount(mOnlineCount)));
		}
	}

	public int getOnlineCount() {
		return mOnlineCount;
	}

	/**
	 * Copies only the isFocus flag into the stored anchor. When already followed, the button is
	 * hidden; otherwise it is restyled as a red follow button.
	 */
	public void updateLikeStatus(Anchor anchor) {
		if(anchor == null) {
			return;
		}
		mLive.anchor.isFocus = anchor.isFocus;
		if(anchor.isFocus) {
			mLikeBtnTv.setVisibility(View.GONE);
		} else {
			mLikeBtnTv.setVisibility(View.VISIBLE);
			mLikeBtnTv.setText(R.string.tab_attention);
			mLikeBtnTv.setTextColor(getResources().getColor(R.color.white));
			mLikeBtnTv.setBackgroundResource(R.drawable.bg_corner_red_main_20);
		}
	}

	/**
	 * Fills the avatar slots from the front of the list. With 5 faces, entries 0 to 2 fill all
	 * three slots. With 2, the third slot is hidden. With 1, only the first is shown. A null or
	 * empty list hides all slots and clears the three anchors.
	 */
	public void refreshGroupMember(UserFaceContent content) {
		if(content != null && !CommonUtil.isEmpty(content.userFaces)) {
			if(content.userFaces.size() > 2) {
				mFirstAnchor = content.userFaces.get(0);
				setOnlineUserInfo(mFirstAnchor, mFirstUserPic);
				mSecondAnchor = content.userFaces.get(1);
				setOnlineUserInfo(mSecondAnchor, mSecondUserPic);
				mThirdAnchor = content.userFaces.get(2);
				setOnlineUserInfo(mThirdAnchor, mThirdUserPic);
			} else if(content.userFaces.size() > 1) {
				mThirdUserPic.setVisibility(View.GONE);
				mFirstAnchor = content.userFaces.get(0);
				setOnlineUserInfo(mFirstAnchor, mFirstUserPic);
				mSecondAnchor = content.userFaces.get(1);
				setOnlineUserInfo(mSecondAnchor, mSecondUserPic);
			} else {
				mSecondUserPic.setVisibility(View.GONE);
				mThirdUserPic.setVisibility(View.GONE);
				mFirstAnchor = content.userFaces.get(0);
				setOnlineUserInfo(mFirstAnchor, mFirstUserPic);
			}
		} else {
			mFirstUserPic.setVisibility(View.GONE);
			mSecondUserPic.setVisibility(View.GONE);
			mThirdUserPic.setVisibility(View.GONE);
			mThirdAnchor = null;
			mSecondAnchor = null;
			mFirstAnchor = null;
		}
	}

	/**
	 * 获取热力Icon位置
	 */
	public PointF getFlamePointF() {
		// Position in window coordinates, shifted left by a third of the counter's width and up by
		// twice its height. For a counter at (300, 100) that is 90 wide and 30 high, the point is
		// (270, 40).
		int[] location = new int[2];
		mFireCountTv.getLocationInWindow(location);


		PointF pointF = new PointF();
		pointF.x = location[0] - mFireCountTv.getWidth() / 3;
		pointF.y = location[1] - mFireCountTv.getHeight() * 2;

		return pointF;
	}

	/**
	 * Each amount replaces its total only when at least as large, so late or stale smaller values
	 * never move a counter backwards. With 500 shown, 480 is ignored and 520 is displayed.
	 */
	public void updateAnchorProperty(long ticketAmount, long fireAmount) {
		if(ticketAmount >= mTotalTicketCount) {
			mTotalTicketCount = ticketAmount;
			mTicketCountTv.setText(CommonUtil.getFilterCount(mTotalTicketCount));
		}

		if(fireAmount >= mTotalFireCount) {
			mTotalFireCount = fireAmount;
			mFireCountTv.setText(CommonUtil.getFilterCount(mTotalFireCount));
		}
	}

	/**
	 * The message is stored as the content description, and the dialog opened on click reads it
	 * back from there.
	 */
	public void showWarringCard(boolean isYellow, String msg) {
		if(isYellow) {
			mWarringIv.setContentDescription(msg);
			mWarringIv.setImageResource(R.mipmap.ic_live_yellow_card);
		} else {
			mWarringIv.setContentDescription(msg);
			mWarringIv.setImageResource(R.mipmap.ic_live_white_card);
		}

		// onClick reads this tag back as a Boolean to decide whether the card stays visible after
		// it is tapped.
		mWarringIv.setTag(isYellow);
		mWarringIv.setVisibility(View.VISIBLE);
	}

	private void setOnlineUserInfo(Anchor anchor, CircleImageView civ) {
		civ.setVisibility(View.VISIBLE);

		ImageLoaderUtil.loadImage(anchor.picAddress, civ);
	}

	/**
	 * The banner needs both a picture and a URL. If either is empty while liveOp exists, the
	 * banner's visibility is left as it was rather than hidden.
	 */
	private void setLiveAd(LiveUserInfoContent liveUserInfoContent) {
		if(liveUserInfoContent != null && liveUserInfoContent.liveOp != null) {
			if(StringUtil.isNotNull(liveUserInfoContent.liveOp.pic)
					&& StringUtil.isNotNull(liveUserInfoContent.liveOp.url)) {
				ImageLoaderUtil.loadImage(liveUserInfoContent.liveOp.pic, mLiveOp, R.color.transparent);

				// Parameters are appended after a trailing "?", so URL "U" with lsid "L" and
				// anchor uid "A" becomes "U?&lsid=L&anchor=A", and with neither it stays "U?".
				StringBuilder b = new StringBuilder(liveUserInfoContent.liveOp.url + "?");
				if(liveUserInfoContent.live != null) {
					if(StringUtil.isNotNull(liveUserInfoContent.live.lsid)) {
						b.append("&lsid=").append(liveUserInfoContent.live.lsid);
					}

					// The anchor part is added only when live.anchor is present.
					if(liveUserInfoContent.live.anchor != null
							&& StringUtil.isNotNull(liveUserInfoContent.live.anchor.uid)) {
						b.append("&anchor=").append(liveUserInfoContent.live.anchor.uid);
					}
				}
				// The built URL is parked in the content description, where onClick reads it back
				// to open the page.
				mLiveOp.setContentDescription(b.toString());
				mLiveOp.setVisibility(View.VISIBLE);
			}
		} else {
			mLiveOp.setVisibility(View.GONE);
		}
	}

	public void setOnShowTopList(OnShowOnlineTopListListener l) {
		mListener = l;
	}

	public void setOnCloseLiveListener(OnCloseLiveListener onCloseLiveListener) {
		mOnCloseLiveListener = onCloseLiveListener;
	}

	@Override
	public void onClick(View v) {
		// The banner tap opens the stored URL in the web activity and records an "opcli" analytics
		// event with the activity's refer value.
		if(v == mLiveOp) {
			Message message = new Message();
			message.url = (String)mLiveOp.getContentDescription();
			message.refer = "pcwv";
			message.source = mLiveActivity.getRefer();
			// Builds "uid!<anchor uid>#lsid!<lsid>". A missing anchor uid leaves an empty part,
			// e.g. "uid!#lsid!L".
			message.info = "uid!"
					+ ((mLive != null && mLive.anchor != null && StringUtil.isNotNull(mLive.anchor.uid))
					? mLive.anchor.uid : "")
					+ "#lsid!" + (mLive != null ? mLive.lsid : "");
			CommonWebviewActivity.invoke(mLiveActivity, message);
			Analytics.getInstance().event("opcli", "refer:" + mLiveActivity.getRefer());
		} else if(v == mLikeBtnTv) {
			if(mLive != null && mLive.anchor != null) {
				// Follows only when setLive has stored an anchor; the true argument and the
				// activity's refer value go to the shared follower.
				UserFollower.INSTANCE.doFollowAction(mLive.anchor,true, mLiveActivity.getRefer());
			}
		} else if(v == mFirstUserPic) {
			if(mFirstAnchor != null)
				mLiveActivity.getLiveGiftHelper().showLiveAnchorView(mFirstAnchor.uid);
		} else if (v == mSecondUserPic) {
			if(mSecondAnchor != null)
				mLiveActivity.getLiveGiftHelper().showLiveAnchorView(mSecondAnchor.uid);
		} else if (v == mThirdUserPic) {
			if(mThirdAnchor != null)
				mLiveActivity.getLiveGiftHelper().showLiveAnchorView(mThirdAnchor.uid);
		} else if (v == mTicketCountTv) {
			Analytics.getInstance().event("btncli", "type:ft_list");
			if(mListener != null) {
				mListener.onShowOnlineTopList("fire_ticket_list");
			}
		} else if (v == mFireCountTv) {
			Analytics.getInstance().event("btncli", "type:fire_list");
			if(mListener != null) {
				mListener.onShowOnlineTopList("fire_list");
			}
		} else if (v == mOnlineCountTv) {
			if(mListener != null) {
				mListener.onShowOnlineTopList("online");
			}
		} else if (v == mAnchorPic) {
			if(mLive != null && mLive.anchor != null)
				mLiveActivity.getLiveGiftHelper().showLiveAnchorView(mLive.anchor.uid);
		} else if (v == mCloseBtn) {
			if(mOnCloseLiveListener != null)
				mOnCloseLiveListener.onCloseLive();
		} else if (v == mWarringIv) {
			// A yellow card stays visible after it is tapped; any other card is hidden. Either
			// way, the stored message is then shown in a dialog.
			boolean isYellowCard = (Boolean)mWarringIv.getTag();
			if(!isYellowCard) {
				mWarringIv.setVisibility(GONE);
			}

			CustomDialog.Builder builder = new CustomDialog.Builder(mLiveActivity);
			builder.setMessage(mWarringIv.getContentDescription());
			builder.create().showDialog(mLiveActivity);
		}
	}

	/**
	 * Set through setOnCloseLiveListener; the close button does nothing while it is unset.
	 */
	public interface OnCloseLiveListener {
		void onCloseLive();
	}

	/**
	 * Receives one of the three type strings sent from onClick.
	 */
	public interface OnShowOnlineTopListListener {
		void onShowOnlineTopList(String type);
	}
}
