/*
 * Runs the show-style live room screen. initView binds the top, bottom, gift-combo and
 * scrolling-message views, hands widgets to the host activity's helpers, registers listeners and
 * then fetches room info. The room-info callback replaces mLive, pushes it to the activity and
 * views, shows an end-of-live dialog when the room is not live, and starts a repeating notice
 * through LiveHandler. Most public methods relay activity events to child views, each guarded by a
 * null check because they can arrive before initView. An audience-list fragment is added lazily
 * and hidden on back, blank-area click, loss of visibility and close.
 */
package com.jx.android.elephant.live.txy.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.content.LiveUserInfoContent;
import com.jx.android.elephant.im.content.UserFaceContent;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.live.manager.RoomGiftsManager;
import com.jx.android.elephant.live.model.ZuanzuanLe;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.invite_live.task.LiveInfoTask;
import com.jx.android.elephant.live.txy.view.AbstractGiftView;
import com.jx.android.elephant.live.txy.view.LiveBottomView;
import com.jx.android.elephant.live.txy.view.LiveExistDialog;
import com.jx.android.elephant.live.txy.view.LiveGiftComboView;
import com.jx.android.elephant.live.txy.view.LiveScrollView;
import com.jx.android.elephant.live.txy.view.LiveTopView;
import com.jx.android.elephant.live.txy.view.OnLineSeatMemberView;
import com.jx.android.elephant.live.view.LiveGlobalTipView;
import com.jx.android.elephant.live.wq.view.OnLineTopFragment;
import com.tencent.TIMMessage;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 秀场
 */
public class LiveHallShowFragment extends LiveHallBaseFragment implements View.OnClickListener, LiveInfoTask.LiveInfoListener {

    /**
     * Message code that makes LiveHandler open the gift board, but only when the activity reports
     * the user is not forbidden.
     */
    private static final int SHOW_GIFT_BOARD = 1;

    /**
     * Message code for the repeating notice; each handling posts the same code again after
     * loopInterval.
     */
    private static final int SHOW_LOOPER_MSG = 2;

    private View mEmptyView;

    private FrameLayout mViewContainer;

    private LiveTopView mLiveTopView;

    private LiveBottomView mLiveBottomView;

    private LiveGiftComboView mLiveGiftComboView;

    private LiveScrollView mLiveScrollView;

    private RelativeLayout mWinnerEnterLayout;

    private RelativeLayout mHotEnterLayout;

    /**
     * Created on the first top-list request and added once; after that it is only shown, hidden or
     * given a new state.
     */
    private OnLineTopFragment onLineTopFragment;

    /**
     * Created first in initView, because the room-info callback checks it before scheduling the
     * looping notice.
     */
    private LiveHandler mHandler;

    /**
     * 当前房间的结束直播弹框
     */
    private LiveExistDialog mEndLiveDialog;

    /**
     * 全局礼物提示视图
     */
    private AbstractGiftView mShowGlobalTipView;

    /**
     * 滚动消息数据
     */
    private int loopInterval;
    private String loopMsg;

    /**
     * Stores the Live in the arguments bundle under "extra_live", so the framework keeps it when
     * it recreates the fragment.
     */
    public static LiveHallShowFragment getInstance(Live live) {
        LiveHallShowFragment fragment = new LiveHallShowFragment();
        Bundle args = new Bundle(1);
        args.putSerializable("extra_live", live);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hides the audience list when the page is no longer visible to the user, so it does not
        // stay open on another page.
        if (!isVisibleToUser) {
            hideOnlineTopFragment();
        }
    }

    @Override
    public String getFragmentRefer() {
        return "live_show";
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_hall_show_view;
    }

    @Override
    protected void initView() {
        mHandler = new LiveHandler(this);
        mEmptyView = mRootView.findViewById(R.id.view_empty);
        mViewContainer = (FrameLayout) mRootView.findViewById(R.id.v_root_container);
        mLiveTopView = (LiveTopView) mRootView.findViewById(R.id.v_live_top);
        mLiveBottomView = (LiveBottomView) mRootView.findViewById(R.id.v_live_bottom);
        mLiveGiftComboView = (LiveGiftComboView) mRootView.findViewById(R.id.lgv_gift_view);
        mLiveScrollView = (LiveScrollView) mRootView.findViewById(R.id.lv_scroll_msg);
        // The seat view is owned by the activity's mic helper, which later receives seat data from
        // the room info.
        mActivity.getLiveOnMicHelper().setOnLineSeatView((OnLineSeatMemberView) mRootView.findViewById(R.id.v_online_seat));
        // First fill uses only the Live passed in; the call at the success callback repeats this
        // with the server's content.
        mLiveTopView.setLive(mLive, null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLiveBottomView.getLayoutParams();
        // The bottom panel takes 36% of the screen height; on a 1920 px screen that is (int) 691.2
        // = 691 px.
        params.height = (int) (ScreenUtil.getScreenHeight(mActivity) * 0.36);
        mLiveBottomView.setLive(mLive);
        mLiveBottomView.setAnchorStatus(mUserInfo.isLiveCreater);

        mWinnerEnterLayout = (RelativeLayout) mRootView.findViewById(R.id.rlayout_winner_enter);
        mHotEnterLayout = (RelativeLayout) mRootView.findViewById(R.id.rlayout_hot_drill);
        TextView tvWinnerTicketCount = (TextView) mRootView.findViewById(R.id.tv_winner_ticket_count);
        TextView mHotDrillCountTv = (TextView) mRootView.findViewById(R.id.tv_hot_drill_count);

        // Sets an initial danmu price of 20, which is replaced by content.danmuPrice once room
        // info arrives.
        mActivity.getLiveInputHelper().setLive(mLive, 20);

        mActivity.getLiveGiftHelper().loadGiftData();

        mActivity.getLiveGameHelper().setZzlTotalAmoundTv(tvWinnerTicketCount);
        mActivity.getLiveGameHelper().setHotDrillCountTv(mHotDrillCountTv);

        // Listeners are registered before the fetch so the views react to clicks while the request
        // is still running.
        registerListeners();
        getLiveInfoData();

        // The global gift tip view is handed to the RoomGiftsManager singleton, which receives
        // this fragment's instance on each initView.
        mShowGlobalTipView = new LiveGlobalTipView(mActivity);
        RoomGiftsManager.getInstance().setGlobalGift(mShowGlobalTipView);
    }

    @Override
    public void initData() {

    }

    private void registerListeners() {
        mEmptyView.setOnClickListener(this);
        mWinnerEnterLayout.setOnClickListener(this);
        mHotEnterLayout.setOnClickListener(this);
        // Adds the list to R.id.container only when the room has both a chatroomId and an lsid and
        // the activity is not finishing. commitAllowingStateLoss lets the commit go through even
        // after the activity has saved its state. Any exception from the transaction is logged
        // instead of crashing the room.
        mLiveTopView.setOnShowTopList(state -> {
            try {
                if (onLineTopFragment == null) {
                    if (mLive != null && StringUtil.isNotNull(mLive.chatroomId) && StringUtil.isNotNull(mLive.lsid)
                            && mActivity != null && !mActivity.isFinishing()) {
                        onLineTopFragment = OnLineTopFragment.getInstance(mLive, state);
                        mActivity.getSupportFragmentManager().beginTransaction().add(R.id.container, onLineTopFragment).commitAllowingStateLoss();
                    }
                } else {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        onLineTopFragment.changeState(state);
                        mActivity.getSupportFragmentManager().beginTransaction().show(onLineTopFragment).commitAllowingStateLoss();
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        });
        // Hides the audience list first, then asks the activity for the host or the viewer variant
        // of the close dialog, depending on isLiveCreater.
        mLiveTopView.setOnCloseLiveListener(() -> {
            hideOnlineTopFragment();
            if (mUserInfo.isLiveCreater) {
                mActivity.hostCloseAlertDialog();
            } else {
                mActivity.memberCloseAlertDialog();
            }
        });
    }

    /**
     * True once the root view exists, which callers can use to tell whether the view fields have
     * been bound.
     */
    public boolean hasInit() {
        return mRootView != null;
    }

    /**
     * Updates the stored focus flag only when the anchor's uid matches this room's anchor; the
     * open audience list is updated in either case.
     */
    public void updateLikeStatus(Anchor anchor) {
        if (anchor != null && !StringUtil.isNull(anchor.uid)) {

            if (mLiveTopView != null && mLive.anchor != null && anchor.uid.equals(mLive.anchor.uid)) {
                mLive.anchor.isFocus = anchor.isFocus;
                mLiveTopView.updateLikeStatus(anchor);
            }

            if (onLineTopFragment != null && onLineTopFragment.isVisible()) {
                onLineTopFragment.updateAnchorStatus(anchor);
            }
        }
    }

    /**
     * Loads the room state once per initView; the nested listener, not the fragment itself,
     * handles this result.
     */
    private void getLiveInfoData() {
        LiveInfoTask task = new LiveInfoTask(mActivity, mLive.lsid, false, true, true, new LiveInfoTask.LiveInfoListener() {

            @Override
            public void onGetLiveInfoSuccess(LiveUserInfoContent content) {
                // A result that arrives after the activity started finishing is ignored entirely,
                // including analytics.
                if (mActivity != null && !mActivity.isFinishing()) {
                    // A kicked user sees the server's kickMsg, or a default string when it is
                    // empty, and the activity is closed.
                    if (content != null && content.isKicked) {
                        CommonUtil.showToast(StringUtil.isNull(content.kickMsg) ? mActivity.getString(R.string.s_is_kicked_live) : content.kickMsg);
                        mActivity.finish();
                    } else {
                        if (content != null && content.live != null) {
                            // Replaces the room model with the server's copy, so later calls in
                            // this fragment and in the activity use the fresh data.
                            mLive = content.live;
                            mActivity.setLive(mLive);
                            // A non-empty firstMsg is shown once as a custom notice element in the
                            // chat list.
                            if (StringUtil.isNotNull(content.firstMsg)) {
                                TIMMessage message = new TIMMessage();
                                message.addElement(ImExtUserInfo.getCustomNoticeElem(content.firstMsg));
                                addChatRoomMsg(message);
                            }
                            // Status 100 is the only value treated as live; any other status shows
                            // the end dialog and skips all the setup below.
                            if (mLive.liveStatus != 100) {
                                showEndLiveDialog();
                            } else {
                                updateForbidInfo(content);
                                // Seat info is applied with false as its second argument before
                                // the game entrances are set up.
                                mActivity.getLiveOnMicHelper().updateOnLineMicInfo(content.mic, false);
                                if (content.bigWinner != null) {
                                    setGameInfo(content.bigWinner);
                                }
                                if (content.fbGame != null) {
                                    setWinFBInfo(content.fbGame);
                                }
                                mActivity.getLiveInputHelper().setLive(mLive, content.danmuPrice);
                                mLiveTopView.setLive(mLive, content);
                                mLiveBottomView.setLive(mLive);
                                // The remaining flame count is saved to prefs under
                                // "flag_remain_flame_count" before the bottom view is asked to
                                // refresh it.
                                PrefsUtil.saveCommonIntPrefs("flag_remain_flame_count", content.remainFire);
                                updateFlameCount();
                                // The notice loop starts only with an interval of at least 1000 ms
                                // and a non-empty message; for example, 30000 posts the first
                                // notice after 30 s.
                                if (mHandler != null
                                        && content.loopInterval >= 1000
                                        && StringUtil.isNotNull(content.loopMsg)) {
                                    loopInterval = content.loopInterval;
                                    loopMsg = content.loopMsg;
                                    mHandler.sendEmptyMessageDelayed(SHOW_LOOPER_MSG, loopInterval);
                                }
                                Analytics.getInstance().event("lls", "lsid:" + content.live.lsid, "plt:" + (mLive != null ? mLive.source : ""),
                                        "seq:" + mActivity.getSeqId(),  "liveStatus:" + content.live.liveStatus);
                            }
                        } else {
                            // A success with no content or no live is logged with liveStatus -1,
                            // the same value the failure callback below reports.
                            Analytics.getInstance().event("lls", "lsid:" + mLive.lsid, "plt:" + (mLive != null ? mLive.source : ""),
                                    "seq:" + mActivity.getSeqId(),  "liveStatus:" + -1);
                        }
                    }
                }
            }

            @Override
            public void onGetLiveInfoFail() {
                Analytics.getInstance().event("lls", "lsid:" + mLive.lsid, "plt:" + (mLive != null ? mLive.source : ""),
                        "seq:" + mActivity.getSeqId(),  "liveStatus:" + -1);
            }
        });
        task.start(LiveUserInfoContent.class);
    }

    /**
     * Only acts when the server marks the user as forbidden; an empty forbidReason falls back to
     * the live_has_forbidden string.
     */
    private void updateForbidInfo(LiveUserInfoContent content){
        if(content.isForbid && mActivity != null){
            ImExtUserInfo info = new ImExtUserInfo();
            info.isForbid = true;
            if(StringUtil.isNotNull(content.forbidReason)){
                info.forbidReason = content.forbidReason;
            }else{
                info.forbidReason = mActivity.getResources().getString(R.string.live_has_forbidden);
            }
            mActivity.forbid(info);
        }
    }

    /**
     * The game entrance appears only to viewers, never to the room creator, and only when game
     * data is present; otherwise it is hidden.
     */
    private void setGameInfo(ZuanzuanLe zzlInfo) {
        if (mUserInfo != null && !mUserInfo.isLiveCreater && zzlInfo != null) {
            mWinnerEnterLayout.setVisibility(View.VISIBLE);
            mActivity.getLiveGameHelper().updateGameInfo(zzlInfo);
        } else {
            mWinnerEnterLayout.setVisibility(View.GONE);
        }
    }

    private void setWinFBInfo(ZuanzuanLe winFBLive) {
        if (mUserInfo != null && !mUserInfo.isLiveCreater && winFBLive != null) {
            mHotEnterLayout.setVisibility(View.VISIBLE);
            mActivity.getLiveGameHelper().updateWinFBInfo(winFBLive);
        } else {
            mHotEnterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The view is first detached from any current parent, since ViewGroup.addView throws if the
     * child already has one. Does nothing before initView has bound the container.
     */
    public void addFragmentChildView(View view) {
        if (mViewContainer != null) {
            removeFragmentChildView(view);
            mViewContainer.addView(view);
        }
    }

    public void removeFragmentChildView(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * The dialog is created once and cannot be cancelled; if it is already showing, the call
     * returns so repeated end signals do not stack dialogs.
     */
    public void showEndLiveDialog() {
        if (mActivity != null && !mActivity.isFinishing()) {
            if (mEndLiveDialog == null) {
                mEndLiveDialog = new LiveExistDialog(mActivity);
                mEndLiveDialog.setCancelable(false);
            } else if (mEndLiveDialog.isShowing()) {
                return;
            }
            mEndLiveDialog.showDialog(-1, mActivity.getResources().getString(R.string.live_closed_recommend), mActivity.getString(R.string.app_sure), "", new LiveExistDialog.LiveDialogListener() {

                @Override
                public void posListener() {
                    // Confirming re-fetches room info with this fragment as listener, so both
                    // onGetLiveInfoSuccess and onGetLiveInfoFail below lead to onCloseExitRoom.
                    LiveInfoTask task = new LiveInfoTask(mActivity, mLive.lsid, false, LiveHallShowFragment.this);
                    task.start(LiveUserInfoContent.class);
                    if (!mActivity.isFinishing()) {
                        mEndLiveDialog.dismiss();
                    }
                }

                @Override
                public void cancleListener() {
                    if (!mActivity.isFinishing()) {
                        mEndLiveDialog.dismiss();
                    }
                }

            });
        }
    }

    /**
     * Receives the re-fetch started from the end dialog; the fresh live, or null when absent, is
     * passed to the activity to leave the room.
     */
    @Override
    public void onGetLiveInfoSuccess(LiveUserInfoContent content) {
        LogUtil.d("------获取信息  直播结束");
        if (content != null && content.live != null) {
            mActivity.onCloseExitRoom(content.live);
        } else {
            mActivity.onCloseExitRoom(null);
        }
    }

    public void addChatRoomMsg(TIMMessage msg) {
        if (mLiveBottomView != null) {
            mLiveBottomView.addChatRoomMsg(msg);
        }
    }

    public void refreshGroupMembers(UserFaceContent c) {
        if (mLiveTopView != null) {
            mLiveTopView.refreshGroupMember(c);
        }
    }

    public void switchFlashMode(boolean isSelectedFlash) {
        if (mLiveBottomView != null) {
            mLiveBottomView.switchFlashMode(isSelectedFlash);
        }
    }

    public void setFlashAble(boolean flashAble) {
        if (mLiveBottomView != null) {
            mLiveBottomView.setFlashAble(flashAble);
        }
    }

    public void updateOnlineCount(int count) {
        if (mLiveTopView != null) {
            mLiveTopView.updateOnlineCount(count);
        }
    }

    public void updateFansCount(int count) {
        if (mLiveTopView != null) {
            mLiveTopView.updateFansCount(count);
        }
    }

    public int getFansCount(){
        // Returns 0 when there is no live or anchor yet.
        return mLive != null && mLive.anchor != null ? mLive.anchor.fansCount : 0;
    }

    public PointF getFlamePointF() {
        return mLiveTopView != null ? mLiveTopView.getFlamePointF() : null;
    }

    public void updateAnchorProperty(long vitality, long flowerCount) {
        if (mLiveTopView != null) {
            mLiveTopView.updateAnchorProperty(vitality, flowerCount);
        }
    }

    public void updateFlameCount() {
        // Skipped for the room creator, matching setGameInfo, which also treats only viewers as
        // having game and flame features.
        if (mUserInfo != null && !mUserInfo.isLiveCreater && mLiveBottomView != null) {
            mLiveBottomView.updateRemainFlameCount();
        }
    }

    public void showComboView(ImExtUserInfo userInfo) {
        if (mLiveGiftComboView != null) {
            mLiveGiftComboView.showComboView(userInfo);
        }
    }

    public int getOnlineCount() {
        return mLiveTopView != null ? mLiveTopView.getOnlineCount() : 0;
    }

    public void setWarringContent(String warringContent) {
        if (mLiveTopView != null) {
            mLiveTopView.showWarringCard(true, warringContent);
        }
    }

    public void setWhiteContent(ImExtUserInfo whiteExtInfo) {
        if (mLiveTopView != null) {
            // Uses the same warning card as setWarringContent, with false and the payload's data
            // field; whiteExtInfo must not be null.
            mLiveTopView.showWarringCard(false, whiteExtInfo.data);
        }
    }

    public boolean canShowDanmaku() {
        return mLiveScrollView != null && mLiveScrollView.canPlayMsg();
    }

    public void showDanmaku(ImExtUserInfo danmaku) {
        if (mLiveScrollView != null) {
            mLiveScrollView.showScrollView(danmaku);
        }
    }

    @Override
    public void onGetLiveInfoFail() {
        mActivity.onCloseExitRoom(null);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when this call just hid the audience list and true when nothing was
        // visible to hide.
        return hideOnlineTopFragment() && true;
    }

    @Override
    public void onFragmentPause() {
        // Collapses the chat message layout when the fragment pauses.
        super.onFragmentPause();
        if (mLiveBottomView != null) {
            mLiveBottomView.updateChatMsgLayout(false);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the blank area closes the audience list, restores camera auto-focus and
        // collapses the chat layout.
        if (view == mEmptyView) {
            //点击空白区域，隐藏观众列表
            hideOnlineTopFragment();

            if (mActivity != null && !mActivity.isFinishing()) {
                //恢复摄像头自动对焦
                mActivity.autoCaremaFoucs();
                if (mLiveBottomView != null) {
                    mLiveBottomView.updateChatMsgLayout(false);
                }
            }
        } else if (view == mWinnerEnterLayout) {
            showGameView(3);
        } else if (view == mHotEnterLayout) {
            showGameView(4);
        }
    }

    //秀场游戏
    private void showGameView(int gameType) {
        // Collapses the chat layout before the game panel opens; gameType is passed through to the
        // game helper unchanged.
        if (mLiveBottomView != null) {
            mLiveBottomView.updateChatMsgLayout(false);
        }
        mActivity.getLiveGameHelper().showGameView(gameType);
    }

    public boolean hideOnlineTopFragment() {
        // Hides only when the list is added and visible; a failed transaction is logged but still
        // counts as hidden for the return value.
        if (onLineTopFragment != null && onLineTopFragment.isAdded() && onLineTopFragment.isVisible()) {
            try {
                mActivity.getSupportFragmentManager().beginTransaction().hide(onLineTopFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                LogUtil.e(e);
            }
            return false;
        }
        return true;
    }

    /**
     * Each run adds the notice and reposts itself, so the notice repeats every loopInterval ms
     * until the handler stops. The guard also keeps an unset message or an interval under 1000
     * from being posted.
     */
    private void showLooperMsg() {
        if (StringUtil.isNotNull(loopMsg) && loopInterval >= 1000) {
            TIMMessage message = new TIMMessage();
            message.addElement(ImExtUserInfo.getCustomNoticeElem(loopMsg));
            addChatRoomMsg(message);
            mHandler.sendEmptyMessageDelayed(SHOW_LOOPER_MSG, loopInterval);
        }
    }

    /**
     * Static so pending delayed messages do not hold the fragment through an inner-class
     * reference; the fragment is reached through getOwner instead.
     */
    private static class LiveHandler extends WeakHandler<LiveHallShowFragment> {

        private LiveHandler(LiveHallShowFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveHallShowFragment parentFragment = getOwner();
            // Messages run only while the owner exists and its activity is not finishing.
            if (parentFragment != null && parentFragment.mActivity != null && !parentFragment.mActivity.isFinishing()) {
                AvLiveActivity activity = parentFragment.mActivity;
                switch (msg.what) {
                    case SHOW_GIFT_BOARD:
                        if (!activity.isForbidden(true)) {
                            activity.getLiveGiftHelper().showGiftBoardView("xiu");
                        }
                        break;
                    case SHOW_LOOPER_MSG:
                        parentFragment.showLooperMsg();
                        break;
                }
            } else {
                // Once the owner is gone or its activity is finishing, every pending message is
                // dropped, which ends the notice loop.
                removeCallbacksAndMessages(null);
            }
        }
    }
}
