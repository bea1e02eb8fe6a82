/*
 * Runs the live room screen for both the anchor (the user flagged as live creator) and viewers,
 * from stream setup to teardown. Intent extras seed mLive and the role, a LiveControl is picked by
 * stream source and role and enters the room, and viewers join the TIM chat group through setLive
 * while the anchor attaches chat in liveViewCreated. Stream callbacks and chat callbacks feed a
 * two-page ViewPager whose page 1, LiveHallShowFragment, carries most of the UI. AvLiveHandler
 * runs delayed timeout messages for missing video, missing audio, an anchor dropping out and lost
 * network, which raise dialogs or end the session. Exits run through onCloseExitRoom and
 * destroyTIM, which release the wake lock, leave or delete the chat group, may open a close page,
 * and finish.
 */
package com.jx.android.elephant.live.txy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.content.LiveUserInfoContent;
import com.jx.android.elephant.im.helper.LiveConversationHelper;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.im.presenter.LiveMsgPresenter;
import com.jx.android.elephant.im.utils.LiveMediaUtil;
import com.jx.android.elephant.im.viewfeatures.LiveView;
import com.jx.android.elephant.live.control.LiveControl;
import com.jx.android.elephant.live.helper.LiveBeautyHelper;
import com.jx.android.elephant.live.helper.LiveChatInputHelper;
import com.jx.android.elephant.live.helper.LiveGameHelper;
import com.jx.android.elephant.live.helper.LiveGiftHelper;
import com.jx.android.elephant.live.helper.LiveOnMicHelper;
import com.jx.android.elephant.live.manager.RoomGiftsManager;
import com.jx.android.elephant.live.model.ZuanzuanLe;
import com.jx.android.elephant.live.txy.control.LiveEventHandler;
import com.jx.android.elephant.live.txy.control.TencentSenseControl;
import com.jx.android.elephant.live.txy.fragment.LiveHallBaseFragment;
import com.jx.android.elephant.live.txy.fragment.LiveHallHideFragment;
import com.jx.android.elephant.live.txy.fragment.LiveHallShowFragment;
import com.jx.android.elephant.live.txy.invite_live.task.CloseLiveTask;
import com.jx.android.elephant.live.txy.invite_live.task.LiveInfoTask;
import com.jx.android.elephant.live.txy.view.AbsBaseLiveView;
import com.jx.android.elephant.live.txy.view.AbstractGiftView;
import com.jx.android.elephant.live.txy.view.LiveExceptionDialog;
import com.jx.android.elephant.live.txy.view.LiveExistDialog;
import com.jx.android.elephant.live.txy.view.LiveLoadingView;
import com.jx.android.elephant.live.view.GuideLiveView;
import com.jx.android.elephant.live.wq.control.WqPullVideoControl;
import com.jx.android.elephant.ui.BaseBeautyActivity;
import com.jx.android.elephant.ui.LaunchActivity;
import com.jx.android.elephant.ui.MainActivity;
import com.jx.android.elephant.utils.ShortcutsUtil;
import com.jx.android.elephant.utils.UIUtils;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.av.utils.PhoneStatusTools;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import android.support.annotation.NonNull;

/**
 * The activity is its own listener for clicks, app events, chat-room callbacks, stream callbacks
 * and both close/info tasks, so all of those results land on the main activity methods below and
 * share the same fields.
 */
public class AvLiveActivity extends BaseBeautyActivity implements View.OnClickListener,
        EventHandler.OnEventChangeListener, LiveView, LiveEventHandler.ILiveEventListener, CloseLiveTask.CloseLiveListener, LiveInfoTask.LiveInfoListener {

    private static final int MAX_REQUEST_VIEW_COUNT = 1;
    /**
     * Code passed to roomExceptionTip to pick the anchor-style dialog asking to restart the live;
     * the other handled code, 4, picks the viewer-style exception dialog.
     */
    private static final int ANCHOR_EXPECTION_CODE = 101;

    public static final int WHAT_CAMERA_AUTO_FOUCS = 8;//自动对焦
    /**
     * Handled by hiding mLoadingView; it is public so it can be posted from outside this class.
     */
    public static final int WHAT_DELAY_CANCEL_LOADING_VIEW = 4;
    /**
     * Posted 3000 ms after a viewer loses video or fails to enter the room, or at once from
     * liveError; cancelled when video enters again; handled as roomExceptionTip(4).
     */
    private static final int WHAT_DELAY_NO_LIVE_STREAM = 5;
    public static final int WHAT_LIVE_ERROR_FORCE_FINISH = 14;//直播异常，强制退出
    /**
     * Posted 3000 ms after the anchor's own video leaves the room; cancelled if video enters again
     * within that window, otherwise the anchor gets the restart-live dialog.
     */
    private static final int WHAT_ANCHOR_QUIT_ROOM_EXCEPTION = 7;//主播退房异常
    /**
     * Posted 5000 ms after a viewer's video enters while no audio has yet arrived; cancelled as
     * soon as audio enters or the video leaves, otherwise the no-voice dialog opens.
     */
    private static final int WHAT_NO_VOICE_INPUT = 9;
    /**
     * Posted 20 seconds after connectivity is lost while the user is the anchor; a
     * connectivity-restored broadcast removes it, otherwise the live is closed with a toast.
     */
    private static final int WHAT_NO_ERROR_LEAVE_ROOM = 10;
    /**
     * Posted 1000 ms after the current user is kicked, so the kick notice shows before the viewer
     * is taken out of the room.
     */
    private static final int WHAT_QUIT_LIVE_BY_ANCHOR = 11;
    /**
     * Current live; replaced through setLive, where an anchor keeps the stream settings of the
     * previous value.
     */
    private Live mLive;
    private ViewPager mViewPager;
    /**
     * Exactly two pages: index 0 is the hide page and index 1 the show page; getLiveHallFragment
     * and onBackPressed index into this array directly.
     */
    private LiveHallBaseFragment[] mFragments;
    private RoomGiftsManager mRoomGiftsManager;
    private LiveGiftHelper mLiveGiftHelper;
    private LiveConversationHelper mConversationHelper;
    private LiveChatInputHelper mLiveChatInputHelper;
    private LiveBeautyHelper mLiveBeautyHelper;
    private LiveGameHelper mLiveGameHelper;
    private LiveOnMicHelper mLiveOnMicHelper;
    private LiveMsgPresenter mLiveMsgPresenter;

    /**
     * List position the live was opened from, read from the pos extra and used only in the start
     * analytics event.
     */
    private int itemPos;
    /**
     * Created once in initLiveControl by source type; the null checks around it cover calls that
     * arrive before that or after teardown.
     */
    private LiveControl liveControl;
    private ConnectionReceiver mConnectionReceiver;
    private Handler mHandler;
    private OrientationEventListener mOrientationEventListener;
    /**
     * Each dialog is built lazily on first use and reused, so isShowing checks keep a second copy
     * from stacking on top.
     */
    private LiveExistDialog existDialog, netWorkDialog, videoStatusDialog, liveNoVoiceDialog;
    private LiveExceptionDialog liveExceptionDialog;
    private UserInfo mUserInfo;
    /**
     * Session sequence, set to the current time when the start event is logged; onDestroy reports
     * the session length as now minus this value.
     */
    private long seqId;
    /**
     * Non-null while the current user is muted in chat; isForbidden reads it and unForbid clears
     * it.
     */
    private ImExtUserInfo mForbiddenUserInfo;
    /**
     * Overlay views in the order they were added, so the last entry is the topmost one that
     * canBack looks at first.
     */
    private List<AbsBaseLiveView> mLiveViews;
    private FrameLayout mContainerView, mExitLiveContainer;//直播容器，退出直播容器
    private boolean mInitSdRole;
    private int mInitCameraId;//主播像机id
    private boolean mUseLocalAr;
    private AbstractGiftView mRedPacketView;
    private LiveLoadingView mLoadingView;
    /**
     * True from the moment a gift animation download starts until it completes or fails;
     * isGiftShowing reports the activity as busy during that time.
     */
    private boolean isSvgaDownload;
    private SVGAImageView mSVGAGiftView;
    private TextView mSVGATitleTv;
    private SVGAParser mSVGAParser;

    private String mCause;//关闭原因
    /**
     * Taken from the live-info result and passed on to LiveCloseActivity.
     */
    private boolean mIsBroker;
    /**
     * Set when audio first enters; nothing in this class clears it, so later video entries skip
     * the no-voice timer.
     */
    public boolean hasVoiceInput;//是否已收到声音
    /**
     * Failed join attempts for the chat group; joinTencentRoom retries while this stays below 3,
     * so at most three attempts are made before a retry message is shown.
     */
    public int joinGroupTimes;
    private RelativeLayout mLiveGlView;
    private GuideLiveView mGuideView;
    /**
     * Set by onCloseVideo; while true, the back key shows a toast instead of opening the close
     * flow again.
     */
    public boolean isClosingLive;
    /**
     * Screen-bright lock created in initView, acquired in liveViewCreated after a successful room
     * entry, and released on each exit path that checks isHeld.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Opens the room through the permission prompt with local AR on, SD role on and camera id 1;
     * the argument order matches the start method's parameters.
     */
    public static void invoke(Activity activity, boolean isCreater, Live live, int pos) {
        LiveUtil.remindUserOpenPermission(activity, isCreater, live, pos, true, true, 1);
    }

    /**
     * Anchor entry point: always passes creator true and position 0, forwarding the caller's role,
     * camera and local AR choices.
     */
    public static void invoke(Activity activity, Live live, boolean isSdRole, int cameraId, boolean userLocalAr) {
        LiveUtil.remindUserOpenPermission(activity, true, live, 0, userLocalAr, isSdRole, cameraId);
    }

    /**
     * The extra keys set here must match the ones read back in getExtra, or the defaults there
     * take over.
     */
    public static void start(Activity context, boolean isCreater, Live live, int position, boolean userLocalAr,
                             boolean isSdRole, int cameraId) {
        Intent intent = new Intent(context, AvLiveActivity.class);
        intent.putExtra("usercreater", isCreater);
        intent.putExtra("live", live);
        intent.putExtra("pos", position);
        intent.putExtra("isSDRole", isSdRole);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("userLocalAr", userLocalAr);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before init because init looks up its views, and init reads extras
        // before building them.
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.live_av);
        fullScreenWithText();
        init();
    }

    /**
     * Order matters: getExtra fills mUserInfo and mLive that initView reads, and initView creates
     * mHandler before startLiveControl hands it to liveControl.
     */
    private void init() {
        getExtra();
        initView();
        startLiveControl();
        analyticsLiveEvent();
        EventHandler.INSTANCE.regist(this);
        // The guide overlay shows while this preference is unset or true; it defaults to true.
        if (PrefsUtil.getCommonBooleanPrefs("flag_need_show_gift_tip", true)) {
            showGuideView();
        }
        // Viewer-only bookkeeping: marks the app as inside a live, and when the stored remaining
        // flame count is below 1 (default 10) resets the stored restore seconds to 0.
        if (!mUserInfo.isLiveCreater) {
            MainActivity.mIsInLive = true;
            if (PrefsUtil.getCommonIntPrefs("flag_remain_flame_count", 10) < 1) {
                PrefsUtil.saveCommonIntPrefs("flag_flame_restore_seconds", 0);
            }
        }
    }

    /**
     * 重新设定live参数
     */
    public void setLive(Live live) {
        // For the anchor, the previous value's fps, source, bit rate, publish URL and
        // hardware-encode flag are copied onto the new Live, so replacing mLive leaves the running
        // publish settings in place.
        if (mLive != null) {
            if (mUserInfo.isLiveCreater) {
                live.fps = mLive.fps;
                live.source = mLive.source;
                live.bitRate = mLive.bitRate;
                live.publishUrl = mLive.publishUrl;
                live.hardCodeAble = mLive.hardCodeAble;
            }
        }
        // joinTencentRoom returns at once for the anchor, for a finishing activity or when the new
        // live has no chat room id.
        mLive = live;
        joinTencentRoom();
    }

    /**
     * Builds and enters the stream room, then starts listening for connectivity changes and
     * creates, without enabling, the orientation listener.
     */
    private void startLiveControl() {
        LogUtil.d("---------start live ---------------");
        initLiveControl();
        //注册网络监听广播
        registerBroadcastReceiver();
        //是否横屏
        registerOrientationListener();
    }

    /**
     * Picks the video surface layout: no live or a tencent viewer or a tencent anchor without
     * local AR get the tencent view; a tencent anchor with local AR gets nothing here because
     * onRoomEnter inflates the wq view once the TencentSenseControl is ready; other sources get
     * the wq push view for the anchor and the wq pull view for viewers.
     */
    private void setGlShowView() {
        if (this.mLive == null) {
            LayoutInflater.from(this).inflate(R.layout.include_tencent_gl_view, mLiveGlView);
        } else {
            if ("tencent".equals(mLive.source)) {
                if (mUserInfo == null || (!this.mUserInfo.isLiveCreater || !isSTDisplay())) {//腾讯播放器
                    LayoutInflater.from(this).inflate(R.layout.include_tencent_gl_view, mLiveGlView);
                }
            } else {
                if (this.mUserInfo.isLiveCreater) { //主播推流
                    LayoutInflater.from(this).inflate(R.layout.include_wq_gl_view, mLiveGlView);
                } else {//观众拉流
                    LayoutInflater.from(this).inflate(R.layout.include_wq_pull_view, mLiveGlView);
                }
            }
        }
    }

    /**
     * The ctag field falls back from the live's own ctag to the anchor's ctag, then to an empty
     * string when there is no anchor; islik comes from getLikeStatus.
     */
    private void analyticsLiveEvent() {
        if (mLive != null) {
            seqId = System.currentTimeMillis();
            Analytics.getInstance().
                    event("ldlc", "lsid:" + mLive.lsid, "pos:" + itemPos,
                            "source:" + mSourceRefer, "refer:" + getRefer(), "ctag:" +
                                    (!StringUtil.isNull(mLive.ctag) ? mLive.ctag :
                                            (mLive.anchor == null ? "" : mLive.anchor.ctag)),
                            "seq:" + seqId, "liveStatus:" + mLive.liveStatus,
                            "islik:" + getLikeStatus(mLive));
        }
    }

    private void showGuideView() {
        if (mGuideView == null) {
            mGuideView = new GuideLiveView(this);
            // A new guide fills the container in both directions.
            mGuideView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A View can have only one parent, so a guide still attached elsewhere is detached before
        // being added again.
        if (mGuideView.getParent() != null) {
            ((ViewGroup) mGuideView.getParent()).removeView(mGuideView);
        }
        mContainerView.addView(mGuideView);
        mGuideView.show();
    }

    /**
     * Returns 1 when the anchor is followed and 0 otherwise, including a null live or anchor.
     */
    private int getLikeStatus(Live info) {
        int status = 0;
        if (info != null && info.anchor != null) {
            if (info.anchor.isFocus) {
                status = 1;
            }
        }
        return status;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent; the extras already read in getExtra are not read again.
        setIntent(intent);
    }

    private void initView() {
        // The handler must exist before anything that can post to it, including liveControl, which
        // receives it in initLiveControl.
        mHandler = new AvLiveHandler(this);
        mLoadingView = (LiveLoadingView) findViewById(R.id.llv_loading);
        mContainerView = (FrameLayout) findViewById(R.id.v_live_container);
        mExitLiveContainer = (FrameLayout) findViewById(R.id.exit_live_view);
        mSVGATitleTv = (TextView) findViewById(R.id.svga_anim_title);
        mSVGAGiftView = (SVGAImageView) findViewById(R.id.svga_anim_layout);
        mLiveGlView = (RelativeLayout) findViewById(R.id.rlayout_live_gl_view);
        showLiveCover();
        // Registers this activity as the receiver of stream events; onDestroy sets it back to
        // null.
        BullApplication.getInstance().getLiveEventHandler().setILiveEventListener(this);

        setGlShowView();

        mLiveMsgPresenter = new LiveMsgPresenter(this);

        // Both pages are built from mLive as it is at this point.
        mFragments = new LiveHallBaseFragment[2];
        mFragments[0] = LiveHallHideFragment.getInstance(mLive);
        mFragments[1] = LiveHallShowFragment.getInstance(mLive);
        mViewPager = (ViewPager) findViewById(R.id.v_viewpager);
        TabPageIndicatorAdapter tabPageIndicatorAdapter =
                new TabPageIndicatorAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(tabPageIndicatorAdapter);
        mViewPager.addOnPageChangeListener(new TabPageChangeListener());
        // Starts on the show page without animation; the hide page sits to its left.
        mViewPager.setCurrentItem(1, false);

        mRedPacketView = (AbstractGiftView) findViewById(R.id.v_live_red_packet);

        //礼物
        mRoomGiftsManager = RoomGiftsManager.getInstance();
        // The gift manager is a shared instance, so it is pointed at this activity and its red
        // packet view before start, and stopped again in recycleAnimation.
        mRoomGiftsManager.setLiveActivityRef(this);
        mRoomGiftsManager.setRedPacket(mRedPacketView);
        mRoomGiftsManager.start();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (null != powerManager) {
            // The lock is only created here; it is acquired after the room is entered.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
        }
        mSVGATitleTv.setOnClickListener(this);
    }

    private void showLiveCover() {
        // The anchor sees no cover; a viewer sees the loading cover, filled from the live when one
        // is present, until video is received.
        if (mUserInfo.isLiveCreater) {
            mLoadingView.setVisibility(View.GONE);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            if (mLive != null) {
                mLoadingView.showLoading(mLive);
            }
        }
    }

    private void getExtra() {
        Intent intent = getIntent();
        //获取主播信息
        mInitSdRole = intent.getBooleanExtra("isSDRole", true);
        mInitCameraId = intent.getIntExtra("cameraId", 1);
        //获取直播信息
        itemPos = getIntent().getIntExtra("pos", 0);
        mUseLocalAr = intent.getBooleanExtra("userLocalAr", true);
        mLive = (Live) intent.getSerializableExtra("live");
        //获取用戶信息
        mUserInfo = Session.getInstance().getCurUserInfo();
        mUserInfo.isLiveCreater = intent.getBooleanExtra("usercreater", false);
    }

    /**
     * 直播来源
     */
    public String getSourceRefer() {
        return mSourceRefer;
    }

    /**
     * 直播序列Id
     */
    public long getSeqId() {
        return seqId;
    }

    /**
     * 是否显示礼物动画
     */
    public boolean isGiftShowing() {
        // A finishing activity counts as busy so callers do not start a new gift animation.
        if (isFinishing()) {
            return true;
        }
        return isSvgaDownload || mSVGAGiftView.isAnimating();
    }

    /**
     * 显示礼物动画
     */
    public void showGiftAnim(String giftUrl, UserInfo userInfo, int ds) {
        if (isFinishing()) {
            return;
        }
        isSvgaDownload = true;
        if (mSVGAParser == null) {
            mSVGAParser = new SVGAParser(this);
        }
        if (mSVGAGiftView.isAnimating()) {
            mSVGAGiftView.stopAnimation(true);
        }
        try {
            SVGAParser.ParseCompletion parser = new GiftSVGAParser(this, userInfo, ds);
            // A malformed URL makes the URL constructor throw, which lands in the catch below and
            // clears the download flag so isGiftShowing does not stay true.
            mSVGAParser.parse(new URL(giftUrl), parser);
        } catch (Exception e) {
            isSvgaDownload = false;
            LogUtil.e(e);
        }
    }

    /**
     * 停止礼物动画
     */
    public void stopGiftAnim() {
        if (isFinishing()) {
            return;
        }
        mSVGAGiftView.stopAnimation(true);
    }

    /**
     * 是否可以显示弹幕
     */
    public boolean canShowDanmaKu() {
        // Danmaku can show only while the activity is alive and the show page exists and allows
        // it.
        return !isFinishing()
                && getLiveHallFragment() != null
                && getLiveHallFragment().canShowDanmaku();
    }

    /**
     * 显示弹幕
     */
    public void showDanmaku(ImExtUserInfo extUserInfo) {
        if (isFinishing()) {
            return;
        }
        if (getLiveHallFragment() != null) {
            getLiveHallFragment().showDanmaku(extUserInfo);
        }
    }

    /**
     * 每次显示都需要重新添加
     */
    @Override
    public void addView(AbsBaseLiveView nextView) {
        // A view that already has a parent is ignored, so it is never added twice to the container
        // or the list.
        if (mContainerView == null || nextView == null || ((ViewGroup) nextView.getParent()) != null) {
            return;
        }
        mContainerView.addView(nextView);
        if (mLiveViews == null) {
            mLiveViews = new ArrayList<>();
        }
        // Appending keeps the list in add order, which canBack relies on to find the topmost
        // overlay first.
        mLiveViews.add(nextView);
    }

    /**
     * 每次隐藏都移除
     */
    @Override
    public void removeView(AbsBaseLiveView nextView) {
        // Nothing happens for a view that is not attached; an attached one is detached, dropped
        // from the list and the soft keyboard is hidden for it.
        if (mContainerView == null || nextView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) nextView.getParent();
        if (parent != null) {
            parent.removeView(nextView);
            if (mLiveViews != null && mLiveViews.contains(nextView)) {
                mLiveViews.remove(nextView);
            }
            ShortcutsUtil.hideSoftInput(this, nextView);
        }
    }

    /**
     * 返回键是否生效
     */
    @Override
    public boolean canBack() {
        if (!CommonUtil.isEmpty(mLiveViews)) {
            for (int i = mLiveViews.size() - 1; i >= 0; i--) {
                AbsBaseLiveView view = mLiveViews.get(i);
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    if (view.canBack()) {
                        if (view.canRemoved()) {
                            removeView(view);
                            return false;
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void onEventChange(@NonNull EventHandler.Event event) {
        // Flame count updates only refresh the show page and stop here.
        if (event.getWhat() == EventHandler.INSTANCE.getEVENT_UPDATE_FLAME_COUNT()) {
            if (getLiveHallFragment() != null) {
                getLiveHallFragment().updateFlameCount();
            }
            return;
        }

        // Follower events carry a UserInfo; when it is the current anchor, mLive's anchor focus
        // flag is updated so later like-status reads match.
        if (event.getWhat() == EventHandler.INSTANCE.getEVENT_FOLLOWER()) {
            Object obj = event.getObj();
            if (obj != null) {
                UserInfo userInfo = (UserInfo) obj;
                //关注的是当前主播时，更新主播的关注状态
                if (StringUtil.isNotNull(userInfo.uid) && mLive.anchor != null &&
                        userInfo.uid.equals(mLive.anchor.uid)) {
                    mLive.anchor.isFocus = userInfo.isFocus;
                }
                //更新关注状态
                Anchor anchor = new Anchor();
                anchor.uid = userInfo.uid;
                anchor.isFocus = userInfo.isFocus;
                if (!CommonUtil.isEmpty(mFragments) && mFragments[1] != null) {
                    if (getLiveHallFragment() != null) {
                        getLiveHallFragment().updateLikeStatus(anchor);
                    }
                }
                getLiveGiftHelper().updateAnchorStatus(anchor);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The title's tag holds the uid of the gift sender, set when a gift animation starts, and
        // opens that user's view.
        if (view == mSVGATitleTv) {
            Object obj = mSVGATitleTv.getTag();
            if (obj != null) {
                String uid = (String) obj;
                getLiveGiftHelper().showLiveAnchorView(uid);
            }
        }
    }

    private boolean isSTDisplay() {
        return mUseLocalAr;
    }

    /**
     * 初始化播控件
     */
    private void initLiveControl() {
        if (liveControl == null) {
            String sourceType = "tencent".equals(mLive.source) ? ((mUserInfo.isLiveCreater && isSTDisplay()) ?
                    "c_tencent_sense" : "c_tencent") :
                    (mUserInfo.isLiveCreater ? "c_waqu" :
                            "c_p_waqu");
            liveControl = LiveControl.createControl(this, sourceType);
        }
        liveControl.setLive(mUserInfo, mLive);//初始化参数
        liveControl.setHandler(mHandler);
        // The room id comes from the anchor when one is attached, otherwise from the live itself.
        if (mLive.anchor == null) {
            liveControl.enterRoom(mLive.roomId, this.mUserInfo.isLiveCreater);
        } else {
            liveControl.enterRoom(mLive.anchor.roomId, this.mUserInfo.isLiveCreater);
        }
    }

    public boolean getInitSDRole() {
        return mInitSdRole;
    }

    /**
     * 主播像机id
     */
    public int getInitCameraId() {
        return mInitCameraId;
    }

    /**
     * Each helper getter creates its helper on first use and then returns the same instance; the
     * getters below follow the same pattern.
     */
    public LiveGiftHelper getLiveGiftHelper() {
        if (mLiveGiftHelper == null) {
            mLiveGiftHelper = new LiveGiftHelper(this);
        }
        return mLiveGiftHelper;
    }

    public LiveConversationHelper getConversationHelper() {
        if (mConversationHelper == null) {
            mConversationHelper = new LiveConversationHelper(this);
        }
        return mConversationHelper;
    }

    /**
     * 消息发送帮助
     */
    public LiveChatInputHelper getLiveInputHelper() {
        if (mLiveChatInputHelper == null) {
            mLiveChatInputHelper = new LiveChatInputHelper(this);
        }
        return mLiveChatInputHelper;
    }

    public LiveBeautyHelper getLiveBeautyHelper() {
        if (mLiveBeautyHelper == null) {
            mLiveBeautyHelper = new LiveBeautyHelper(this);
        }
        return mLiveBeautyHelper;
    }

    public LiveGameHelper getLiveGameHelper() {
        if (mLiveGameHelper == null) {
            mLiveGameHelper = new LiveGameHelper(this);
        }
        return mLiveGameHelper;
    }

    /**
     * 连麦
     */
    public LiveOnMicHelper getLiveOnMicHelper() {
        if (mLiveOnMicHelper == null) {
            mLiveOnMicHelper = new LiveOnMicHelper(this);
        }
        return mLiveOnMicHelper;
    }

    /**
     * 当前直播用户信息
     */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    private void registerOrientationListener() {
        // The listener is created once and left disabled; onResume enables it and onPause, the
        // close dialog and exit paths disable it.
        if (null == mOrientationEventListener) {
            mOrientationEventListener = new VideoOrientationEventListener(
                    super.getApplicationContext(),
                    2);
        }
    }

    public void startOrientationListener() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.enable();
        }
    }

    public void stopOrientationListener() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    private void registerBroadcastReceiver() {
        // Listens for connectivity change broadcasts until onDestroy unregisters the receiver.
        mConnectionReceiver = new ConnectionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mConnectionReceiver, filter);
    }

    /**
     * @return 直播信息
     */
    public Live getLive() {
        return mLive;
    }

    /**
     * Sends the focus request through the handler, which checks liveControl before calling
     * autoFocusCamera.
     */
    public void autoCaremaFoucs() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(AvLiveActivity.WHAT_CAMERA_AUTO_FOUCS);
        }
    }

    /**
     * 自动退出
     */
    public void forceLiveFinish() {
        if (mUserInfo.isLiveCreater) {
            onCloseVideo();
        } else {
            onMemberExit();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        //取消横竖屏检测
        stopOrientationListener();
        //退出房间
        if (liveControl != null) {
            liveControl.exitRoom();
        }
        //取消TIM直播间
        destroyTIM(null, true);
        //wake
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * 房间异常提示
     */
    private void roomExceptionTip(int code) {
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        switch (code) {
            case 4:
                showLiveExceptionDialog();
                break;
            case ANCHOR_EXPECTION_CODE:
                String msg = "直播出现异常，\n请重新开启直播！";
                showAnchorLiveExceptionDialog(msg, "退出", "");
                break;
        }
    }

    /**
     * Needs a live with lsid and an anchor with uid. The first call builds and shows the dialog;
     * later calls refresh its data and show it again only if it is hidden.
     */
    public void showLiveExceptionDialog() {
        if (mLive == null || StringUtil.isNull(mLive.lsid)
                || mLive.anchor == null || StringUtil.isNull(mLive.anchor.uid)) {
            return;
        }
        if (liveExceptionDialog == null) {
            liveExceptionDialog = new LiveExceptionDialog(mContext);
            liveExceptionDialog.showDialog(mLive.anchor.uid, mLive, "等等主播",
                    new LiveExceptionDialog.LiveDialogListener() {
                        @Override
                        public void posListener() {
                            // The wait button dismisses the dialog, and for a viewer on a
                            // non-tencent source restarts pulling; the cast expects liveControl to
                            // be a WqPullVideoControl in that case.
                            liveExceptionDialog.dismiss();
                            if (mLive != null && mUserInfo != null && !mUserInfo.isLiveCreater && !"tencent".equals(mLive.source)) {
                                ((WqPullVideoControl) liveControl).prepareStart();
                            }
                        }

                        @Override
                        public void cancleListener() {
                            // Giving up exits only for viewers; the anchor just stays in the room.
                            if (!mUserInfo.isLiveCreater) {
                                onMemberExit();
                            }
                        }
                    });
        } else if (!liveExceptionDialog.isShowing()) {
            liveExceptionDialog.updateData();
            liveExceptionDialog.show();
        }
    }

    /**
     * Shown at most once at a time; the positive button closes the live for the anchor, the
     * negative one exits for viewers, and both dismiss only while the activity is alive.
     */
    private void showAnchorLiveExceptionDialog(String msg, String posBtnText,
                                               String cancleBtnText) {
        if (mUserInfo == null) {
            return;
        }
        if (videoStatusDialog == null) {
            videoStatusDialog = new LiveExistDialog(this);
        }
        if (mContext == null || mContext.isFinishing() || videoStatusDialog.isShowing()) {
            return;
        }
        videoStatusDialog.showDialog(-1, msg, posBtnText, cancleBtnText, new LiveExistDialog.LiveDialogListener() {
            @Override
            public void posListener() {
                if (mUserInfo.isLiveCreater) {
                    onCloseVideo();
                }
                if (mContext == null || mContext.isFinishing()) {
                    return;
                }
                videoStatusDialog.dismiss();
            }

            @Override
            public void cancleListener() {
                if (!mUserInfo.isLiveCreater) {
                    onMemberExit();
                }
                if (mContext == null || mContext.isFinishing()) {
                    return;
                }
                videoStatusDialog.dismiss();
            }
        });
    }

    /**
     * Returns the page at index 1 cast to the show fragment, or null when the array is missing or
     * shorter than two.
     */
    public LiveHallShowFragment getLiveHallFragment() {
        if (mFragments != null && mFragments.length >= 2) {
            return (LiveHallShowFragment) mFragments[1];
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page info is lsid and uid joined as lsid!…#uid!…, or empty when there is no live.
        String extra = "";
        if (mLive != null) {
            extra = "lsid!" + mLive.lsid + "#uid!" + mLive.uid;
        }
        String source = "";
        if (StringUtil.isNotNull(mSourceRefer)) {
            source = mSourceRefer;
        }
        Analytics.getInstance().onPageStart("refer:" + getRefer(),
                "source:" + source, "info:" + extra, "rseq:" + getReferSeq(),
                "ctag:" + mLive.ctag);
        // liveControl is told it is unpaused before onResume so it resumes in the right state.
        if (liveControl != null) {
            liveControl.setPaused(false);
            liveControl.onResume();
        }

        //开启手机监听
        startOrientationListener();
        LiveHallShowFragment showFragment = getLiveHallFragment();
        // Ticket count is refreshed only once the show page has finished its own setup.
        if (showFragment != null && showFragment.hasInit()) {
            getLiveGiftHelper().updateTicketCount();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (liveControl != null) {
            liveControl.setPaused(true);
            liveControl.onPause();
        }
        //关闭手机监听
        stopOrientationListener();
    }

    /**
     * Cleanup runs inside one try, so an exception skips the remaining steps in it but is logged,
     * and mIsInLive is still cleared after the catch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("--------activity destroy-----------");
        BullApplication.getInstance().getLiveEventHandler().setILiveEventListener(null);
        try {
            LiveMediaUtil.getInstance().release();
            recycleAnimation();
            if (mLiveMsgPresenter != null) {
                mLiveMsgPresenter.removeMessageListener();
            }
            if (liveControl != null) {
                liveControl.exitRoom();
                liveControl.onDestroy();
            }
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            // This no-argument overload unregisters the connectivity receiver and the app event
            // listener.
            unregisterReceiver();
            Analytics.getInstance().event("elive", "refer:" + getRefer(), "source:" + mSourceRefer,
                    "lsid:" + (mLive == null ? "" : mLive.lsid), "sd:" + (System.currentTimeMillis() -
                            seqId), "seq:" + seqId, "anchor:" + (mUserInfo != null && mUserInfo.isLiveCreater ? 1 : 0));
            //清除主播状态
            if (mUserInfo != null) {
                // Resets the shared session user's role flag that getExtra set.
                mUserInfo.isLiveCreater = false;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        MainActivity.mIsInLive = false;
    }

    private void unregisterReceiver() {
        if (mConnectionReceiver != null) {
            unregisterReceiver(mConnectionReceiver);
        }
        EventHandler.INSTANCE.unRegist(this);
    }

    @Override
    public void onBackPressed() {
        //引导
        if (mGuideView != null && mGuideView.getParent() != null) {
            mGuideView.dismiss();
            mGuideView = null;
            return;
        }
        if (!canBack()) {
            return;
        }
        LiveHallBaseFragment fragment = mFragments[mViewPager.getCurrentItem()];
        if (!fragment.onBackPressed()) {
            return;
        }
        if (isClosingLive) {
            CommonUtil.showToast("正在结束直播");
            return;
        }
        if (mUserInfo.isLiveCreater) {
            hostCloseAlertDialog();
        } else {
            memberCloseAlertDialog();
        }
    }

    /**
     * Stops the gift manager and animation and clears the gift cache; it runs from both finish and
     * onDestroy.
     */
    private void recycleAnimation() {
        if (mRoomGiftsManager != null) {
            mRoomGiftsManager.stop();
        }
        stopGiftAnim();
        getLiveGiftHelper().clearCache();
    }

    @Override
    public void finish() {
        if (mLiveMsgPresenter != null) {
            mLiveMsgPresenter.removeMessageListener();
        }
        recycleAnimation();
        LiveMediaUtil.getInstance().release();
        MainActivity.mIsInLive = false;
        LogUtil.d("--------activity finish-----------");
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the conversation helper only while the activity is alive.
        if (!isFinishing()) {
            getConversationHelper().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Not cancelable, with only a confirm button; confirming relaunches LaunchActivity, closes the
     * app through BullApplication and ends the process with System.exit(0). The empty cancel
     * callback has no button to trigger it.
     */
    private void showSdkErrorExitDialog() {
        if (isFinishing()) {
            return;
        }
        final LiveExistDialog mEndLiveDialog = new LiveExistDialog(this);
        mEndLiveDialog.setCancelable(false);
        mEndLiveDialog.showDialog(-1, getString(R.string.live_sdk_init_fail),
                getString(R.string.app_sure), "", new LiveExistDialog.LiveDialogListener() {
                    @Override
                    public void posListener() {
                        if (!mContext.isFinishing()) {
                            mEndLiveDialog.dismiss();
                        }
                        LaunchActivity.invoke(mContext);
                        BullApplication.getInstance().finish();
                        System.exit(0);
                    }

                    @Override
                    public void cancleListener() {

                    }
                });
    }


    @Override
    public void onVideoStatusChange(boolean enter, int type, final int rseq, String uid) {
        if (enter) {
            if (!mUserInfo.isLiveCreater) {
                if (!hasVoiceInput) {
                    mHandler.sendEmptyMessageDelayed(WHAT_NO_VOICE_INPUT, 5000);
                }
            }
            mHandler.removeMessages(WHAT_DELAY_NO_LIVE_STREAM);
            mHandler.removeMessages(WHAT_ANCHOR_QUIT_ROOM_EXCEPTION);
            if (videoStatusDialog != null
                    && mContext != null
                    && !mContext.isFinishing()) {
                videoStatusDialog.dismiss();
            }
            if (liveExceptionDialog != null
                    && mContext != null
                    && !mContext.isFinishing()) {
                liveExceptionDialog.dismiss();
            }
            Analytics.getInstance()
                    .event("llsv", "source:" + mSourceRefer, "plt:" +
                                    (mLive != null ? mLive.source : ""), "seq:" + seqId,
                            "lsid:" + (mLive != null ?
                                    mLive.lsid : ""));
        } else {
            if (!mUserInfo.isLiveCreater) {//观众
                mHandler.sendEmptyMessageDelayed(WHAT_DELAY_NO_LIVE_STREAM, 3000);
                mHandler.removeMessages(WHAT_NO_VOICE_INPUT);
                if (liveNoVoiceDialog != null && liveNoVoiceDialog.isShowing()) {
                    liveNoVoiceDialog.dismiss();
                }
            } else {//主播
                if (mLive.uid.equals(uid)) {
                    mHandler.sendEmptyMessageDelayed(WHAT_ANCHOR_QUIT_ROOM_EXCEPTION, 3000);
                }
            }
        }
    }

    @Override
    public void onAudioStatusChange(boolean enter, int no, String uid) {
        if (enter) {
            hasVoiceInput = true;
            Analytics.getInstance()
                    .event("llsa", "source:" + mSourceRefer, "plt:" +
                                    (mLive != null ? mLive.source : ""), "seq:" + seqId,
                            "lsid:" + (mLive != null ? mLive.lsid : ""));
            mHandler.removeMessages(WHAT_NO_VOICE_INPUT);
            if (liveNoVoiceDialog != null && liveNoVoiceDialog.isShowing()) {
                liveNoVoiceDialog.dismiss();
            }
        }
    }

    @Override
    public void onVideoReceived(final int requestViewCount, final String timMessage) {
        // First video frames remove the viewer's loading cover; the anchor's cover is handled in
        // onEnableCameraComplete.
        if (!mUserInfo.isLiveCreater) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCameraFailed(int retCode, String retMsg) {
        // Any camera failure is shown with the anchor restart-live dialog.
        roomExceptionTip(ANCHOR_EXPECTION_CODE);
    }

    /**
     * 进入房间
     */
    @Override
    public void onRoomEnter(boolean isSuccess, int resultCode,
                            String errorString, String msg) {
        // On success the wake lock is acquired and the video surface is attached;
        // TencentSenseControl gets the wq view inflated now, since setGlShowView skipped it, and
        // the activity as context, while other controls get the application context. On failure
        // the anchor gets the fatal exit dialog and a viewer the 3 s no-stream timeout.
        if (isSuccess) {
            liveViewCreated();
            if (liveControl instanceof TencentSenseControl) {//添加view
                LayoutInflater.from(this).inflate(R.layout.include_wq_gl_view, mLiveGlView);
                liveControl.onCreate(this, mLiveGlView);
            } else {
                liveControl.onCreate(BullApplication.getInstance(), mLiveGlView);
            }
        } else {
            LogUtil.d("---------entry room error: " + errorString + " msg: " + msg);
            if (mUserInfo.isLiveCreater) {
                showSdkErrorExitDialog();
            } else {
                mHandler.sendEmptyMessageDelayed(WHAT_DELAY_NO_LIVE_STREAM, 3000);
            }
        }
    }

    /**
     * True only for the anchor's non-tencent control type; the viewer type c_p_waqu does not
     * count.
     */
    public boolean isWaquSource() {
        return liveControl != null
                && "c_waqu".equals(liveControl.getSourceType());
    }

    @Override
    public boolean isNeedBeauty() {
        return liveControl != null && !"c_tencent".equals(
                liveControl.getSourceType());
    }

    /**
     * 切换像机回调
     *
     * @param isFront 是否为前置相机
     */
    public void onSwitchCameraComplete(boolean isFront, int camera) {
        if (getLiveHallFragment() != null) {
            // Flash is offered only for the rear camera.
            getLiveHallFragment().setFlashAble(!isFront);
        }
    }

    /**
     * 打开摄像头成功
     */
    public void onEnableCameraComplete() {
        // Anchor only: the cover is removed, flash availability follows the current camera, and
        // for c_tencent a beauty level from preferences (default 7.4) is applied with type 3.
        if (mUserInfo.isLiveCreater) {
            mLoadingView.setVisibility(View.GONE);
            if (getLiveHallFragment() != null) {
                getLiveHallFragment().setFlashAble(!liveControl.currentCameraIsFront());
            }
            if (liveControl != null &&
                    "c_tencent".equals(liveControl.getSourceType())) {
                float level = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_beauty_level",
                        "7.4"));
                liveControl.setBeauty(3, level);
            }
        }
    }

    /**
     * The gift helper is told first, then the room is left, then the activity finishes.
     */
    public void onMemberExit() {
        getLiveGiftHelper().onExitLiveRoom();
        onCloseExitRoom(null);
        finish();
    }

    /**
     * 退出房间
     */
    public void onCloseExitRoom(Live liveInfo) {
        if (!isFinishing()) {
            mHandler.removeCallbacksAndMessages(null);
            //取消横竖屏检测
            stopOrientationListener();
            //取消TIM直播间
            destroyTIM(liveInfo, true);
            //退出房间
            if (liveControl != null) {
                liveControl.exitRoom();
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    public void onCloseVideo() {
        // The flag is set first so back presses are blocked during the close. Offline, the room is
        // left and the activity finishes without a close page; online, CloseLiveTask reports back
        // to onCloseLiveSuccess or onCloseLiveFail, both of which lead to onCloseExitRoom.
        isClosingLive = true;
        if (!NetworkUtil.isConnected(mContext)) {//网络异常
            if (liveControl != null) {
                liveControl.exitRoom();
            }
            finish();
        } else {
            //关闭直播
            new CloseLiveTask(this, mLive, false, this).start(1, LiveUserInfoContent.class);
        }
    }

    /**
     * Orientation tracking stops while the dialog is up and restarts if the anchor keeps
     * streaming. The count defaults to 1 without a show page; example: 5 viewers gives the message
     * with 5 people watching, 0 gives the plain confirm text. Here the negative button ends the
     * live.
     */
    public void hostCloseAlertDialog() {
        if (existDialog == null) {
            existDialog = new LiveExistDialog(mContext);
        }
        //关闭屏幕旋转
        stopOrientationListener();

        if (mContext == null || mContext.isFinishing() || existDialog.isShowing()) {
            return;
        }
        int onlineCount = getLiveHallFragment() == null ? 1 : getLiveHallFragment().getOnlineCount();
        existDialog.showDialog(-1, onlineCount > 0 ?
                        ("有" + onlineCount + "人正在看您的直播\n确定结束直播吗？") : "确定结束直播吗？",
                "继续直播", "结束直播", new LiveExistDialog.LiveDialogListener() {
                    @Override
                    public void posListener() {
                        startOrientationListener();
                        if (mContext == null) {
                            return;
                        }
                        existDialog.dismiss();
                    }

                    @Override
                    public void cancleListener() {
                        //关闭直播
                        onCloseVideo();
                        if (mContext == null) {
                            return;
                        }
                        existDialog.dismiss();
                    }
                });
    }

    public void showCritTipView(View view) {
        // Adds the view to the separate exit container above the live content.
        mExitLiveContainer.addView(view);
    }

    public void memberCloseAlertDialog() {
        // Viewers get no confirmation; this exits directly.
        onMemberExit();
    }

    /**
     * 切换像机
     */
    public void onSwitchCamera() {
        if (liveControl != null) {
            liveControl.onSwitchCamera();
        }
    }

    @Override
    public void switchBeauty(int type, int value) {
        // The slider value is divided by 10 before use, so 74 becomes 7.4.
        float fValue = ((float) value) / 10;
        if (liveControl != null) {
            liveControl.setBeauty(type, fValue);
        }
    }

    public void enableFlashMode() {
        // The control toggles flash and returns the new mode; the show page is told whether it is
        // now off.
        String flashMode = liveControl.setFlashMode();
        if (getLiveHallFragment() != null) {
            getLiveHallFragment().switchFlashMode("off".equals(flashMode));
        }
    }

    @Override
    public void enterChatRoom(TIMMessage msg, ImExtUserInfo userExtInfo) {
        LiveHallShowFragment showFragment = getLiveHallFragment();
        if (showFragment != null) {
            // A chat line is shown only when it carries data and is not a kick; the avatar list is
            // refreshed in every case.
            if (StringUtil.isNotNull(userExtInfo.data) && !userExtInfo.isKicked) {
                //消息
                showFragment.addChatRoomMsg(msg);
            }
            //头像列表
            showFragment.refreshGroupMembers(userExtInfo.headUserFaces);
            //是否被禁言了
            if (userExtInfo.fromUser != null) {
                // Records the mute when the message marks the current user as forbidden.
                if (userExtInfo.isForbid && Session.getInstance().isCurrentUser(userExtInfo.fromUser.uid)) {
                    mForbiddenUserInfo = userExtInfo;
                }
            }
        }
    }

    @Override
    public void quitChatRoom(ImExtUserInfo userExtInfo) {
        LiveHallShowFragment showFragment = getLiveHallFragment();
        if (showFragment != null) {
            showFragment.refreshGroupMembers(userExtInfo.headUserFaces);
        }
    }

    @Override
    public void quitLive() {
        // Asks for the live's info; onGetLiveInfoSuccess then closes the room and opens the end
        // page.
        new LiveInfoTask(mContext, mLive.lsid, false, this)
                .start(LiveUserInfoContent.class);
    }

    /**
     * 状态反馈收守卫-弹窗
     */
    @Override
    public void showWhiteCard(ImExtUserInfo userExtInfo) {
        LiveHallShowFragment showFragment = getLiveHallFragment();
        if (showFragment != null) {
            showFragment.setWhiteContent(userExtInfo);
        }
    }

    /**
     * 状态反馈收守卫-警告
     */
    @Override
    public void showYellowCard(ImExtUserInfo userExtInfo) {
        LiveHallShowFragment showFragment = getLiveHallFragment();
        if (showFragment != null) {
            showFragment.setWarringContent(userExtInfo.data);
        }
    }

    /**
     * 状态反馈收守卫-封停
     */
    @Override
    public void showRedCard(ImExtUserInfo userExtInfo) {
        // Stores and shows the reason when one is given, so the close page gets it, then calls
        // onCloseVideo whatever the role.
        if (StringUtil.isNotNull(userExtInfo.data)) {
            mCause = userExtInfo.data;
            CommonUtil.showToast(userExtInfo.data);
        }
        onCloseVideo();
    }

    @Override
    public boolean forbid(TIMMessage msg, ImExtUserInfo userExtInfo) {
        boolean isInLive = false;
        LiveHallShowFragment showFragment = getLiveHallFragment();
        if (showFragment != null) {
            //消息
            if (StringUtil.isNotNull(userExtInfo.data)) {
                showFragment.addChatRoomMsg(msg);
            }
            //是否被禁言了
            if (userExtInfo.fromUser != null) {
                if (Session.getInstance().isCurrentUser(userExtInfo.fromUser.uid)) {
                    if (userExtInfo.isKicked){//请出直播间
                       mHandler.sendEmptyMessageDelayed(WHAT_QUIT_LIVE_BY_ANCHOR, 1000);
                        isInLive=true;
                    }else {
                        mForbiddenUserInfo = userExtInfo;
                    }
                }
            }
        }
        return isInLive;
    }

    public void forbid(ImExtUserInfo userExtInfo) {
        // A null argument leaves any existing mute in place.
        if (userExtInfo != null) {
            mForbiddenUserInfo = userExtInfo;
        }
    }

    @Override
    public void unForbid(TIMMessage msg, ImExtUserInfo userExtInfo) {
        LiveHallShowFragment showFragment = getLiveHallFragment();
        if (showFragment != null) {
            //消息
            if (StringUtil.isNotNull(userExtInfo.data)) {
                showFragment.addChatRoomMsg(msg);
            }
            //是否被取消禁言了
            if (userExtInfo.fromUser != null) {
                if (Session.getInstance().isCurrentUser(userExtInfo.fromUser.uid)) {
                    // Clears the mute only when the message is about the current user.
                    mForbiddenUserInfo = null;
                }
            }
        }
    }

    @Override
    public void updateUserAsset(ImExtUserInfo extUserInfo) {
        // Applies only to the current user: the balance becomes the ticket count and the gift
        // helper refreshes its display.
        if (extUserInfo != null && extUserInfo.fromUser != null && extUserInfo.asset != null) {
            if (Session.getInstance().isCurrentUser(extUserInfo.fromUser.uid)) {
                mUserInfo.ticketCount = extUserInfo.asset.balance;
                getLiveGiftHelper().updateTicketCount();
            }
        }
    }

    @Override
    public void updateFansCount(ImExtUserInfo extUserInfo) {
        LiveHallShowFragment showFragment = getLiveHallFragment();
        if (showFragment != null) {
            showFragment.updateFansCount(extUserInfo.fansCount);
        }
    }

    @Override
    public void updateOnlineCount(int onlineCount) {
        LiveHallShowFragment showFragment = getLiveHallFragment();
        if (showFragment != null) {
            showFragment.updateOnlineCount(onlineCount);
        }
    }

    @Override
    public void updateAnchorProperty(ImExtUserInfo imExtUserInfo) {
        LiveHallShowFragment showFragment = getLiveHallFragment();
        if (showFragment != null) {
            showFragment.updateAnchorProperty(imExtUserInfo.ticketAmount, imExtUserInfo.fireAmount);
        }
    }

    @Override
    public void updateZuanZuanLe(ImExtUserInfo imExtUserInfo) {
        // The incoming object is changed in place, tagged with from 5 and type 3, before the game
        // helper gets it.
        ZuanzuanLe zuanzuanLe = imExtUserInfo.bigWinner;
        zuanzuanLe.from = 5;
        zuanzuanLe.type = 3;
        getLiveGameHelper().updateGameInfo(zuanzuanLe);
    }

    @Override
    public void updateWinFB(ImExtUserInfo imExtUserInfo) {
        // Same in-place tagging as updateZuanZuanLe, but with type 4 and the win update path.
        ZuanzuanLe zuanzuanLe = imExtUserInfo.fbGame;
        zuanzuanLe.from = 5;
        zuanzuanLe.type = 4;
        getLiveGameHelper().updateWinFBInfo(zuanzuanLe);
    }

    @Override
    public void showChatMsg(TIMMessage msg) {
        LiveHallShowFragment showFragment = getLiveHallFragment();
        if (showFragment != null) {
            showFragment.addChatRoomMsg(msg);
        }
    }

    @Override
    public void liveError() {
        //直播异常
        if (isFinishing() || mUserInfo==null || mUserInfo.isLiveCreater) {
            return;
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(AvLiveActivity.WHAT_DELAY_NO_LIVE_STREAM);
        }
    }

    /**
     * 加入腾讯直播间
     */
    private void joinTencentRoom() {
        // Viewers only, and only with a chat room id. Success or the repeat-join code both attach
        // the message listener and set the input's room. Codes 6013, 6014 and 6205 show the fatal
        // dialog, 10010 shows a message and finishes, and any other error retries until
        // joinGroupTimes reaches 3.
        if (isFinishing() || mUserInfo.isLiveCreater || StringUtil.isNull(mLive.chatroomId)) {
            return;
        }
        TIMGroupManager.getInstance().applyJoinGroup(mLive.chatroomId, "申请加入" + mLive.chatroomId, new TIMCallBack() {
            @Override
            public void onSuccess() {
                LogUtil.d("----------applyJpoinGroup success");
                mLiveMsgPresenter.addMsgListener();
                getLiveInputHelper().setChatRoomId(mLive.chatroomId);
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.d("----------applyJpoinGroup onError : " + i + ", desc : " + s +
                        ",chatroomId=" + mLive.chatroomId);
                if (i == 10013) {//重复加入
                    mLiveMsgPresenter.addMsgListener();
                    getLiveInputHelper().setChatRoomId(mLive.chatroomId);
                } else if (i == 6013 || i == 6014 || i == 6205) {
                    showSdkErrorExitDialog();
                } else if (i == 10010) {
                    UIUtils.INSTANCE.showShortMessage(mContext, R.string.live_join_fail_to_other);
                    finish();
                } else {
                    joinGroupTimes++;
                    if (joinGroupTimes < 3) {
                        joinTencentRoom();
                    } else {
                        UIUtils.INSTANCE.showShortMessage(mContainerView, R.string.live_join_fail_retry);
                    }
                }
            }
        });
    }

    /**
     * 释放群组
     */
    private void destroyTIM(final Live liveInfo, boolean needFinish) {
        // With no chat room, the close page opens when liveInfo is given and the activity finishes
        // at once. Otherwise local messages and the conversation are deleted, the anchor deletes
        // the group and a viewer quits it, and both callbacks open the close page and finish on
        // success and error alike. The anchor branch finishes regardless of needFinish.
        mLiveMsgPresenter.removeMessageListener();
        if (TextUtils.isEmpty(mLive.chatroomId)) {
            if (liveInfo != null) {
                if (mUserInfo.isLiveCreater) {
                    AvLiveCloseActivity.invoke(mContext, liveInfo, mCause);
                } else {
                    LiveCloseActivity.invoke(mContext, liveInfo, mIsBroker, mCause);
                }
            }
            finish();
        } else {
            // 删除本地消息
            TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group,
                    mLive.chatroomId);
            // 删除本地会话
            TIMManager.getInstance().deleteConversation(TIMConversationType.Group,
                    mLive.chatroomId);
            if (mUserInfo.isLiveCreater) {
                TIMGroupManager.getInstance().deleteGroup(mLive.chatroomId, new TIMCallBack() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d("---------deleteGroup onSuccess----");
                        if (liveInfo != null) {
                            AvLiveCloseActivity.invoke(mContext, liveInfo, mCause);
                        }
                        finish();
                    }

                    @Override
                    public void onError(int i, String s) {
                        LogUtil.d("---------deleteGroup onError----i : " + i + ", desc : " + s);
                        if (liveInfo != null) {
                            AvLiveCloseActivity.invoke(mContext, liveInfo, mCause);
                        }
                        finish();
                    }
                });
            } else {
                TIMGroupManager.getInstance().quitGroup(mLive.chatroomId, new TIMCallBack() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d("---------quitGroup onSuccess----");
                        if (liveInfo != null) {
                            LiveCloseActivity.invoke(mContext, liveInfo, mIsBroker, mCause);
                        }
                        if (needFinish) {
                            finish();
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        LogUtil.d("---------quitGroup onError----i : " + i + ", desc : " + s);
                        if (liveInfo != null) {
                            LiveCloseActivity.invoke(mContext, liveInfo, mIsBroker, mCause);
                        }
                        if (needFinish) {
                            finish();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void showComboView(ImExtUserInfo extUserInfo) {
        if (getLiveHallFragment() != null) {
            // Combo gifts show only while the show page exists; the next two methods forward child
            // views the same way.
            getLiveHallFragment().showComboView(extUserInfo);
        }
    }

    public void addFragmentChildView(View view) {
        if (getLiveHallFragment() != null) {
            getLiveHallFragment().addFragmentChildView(view);
        }
    }

    public void removeFragmentChildView(View view) {
        if (getLiveHallFragment() != null) {
            getLiveHallFragment().removeFragmentChildView(view);
        }
    }

    /**
     * True means the action is blocked: a stored reason is shown and true returned; without a
     * reason, a background call returns false silently while a foreground call shows a generic
     * muted message and returns true. No mute returns false.
     */
    public boolean isForbidden(boolean isBackground) {
        if (mForbiddenUserInfo != null) {
            if (StringUtil.isNotNull(mForbiddenUserInfo.forbidReason)) {
                UIUtils.INSTANCE.showShortMessage(mContainerView, mForbiddenUserInfo.forbidReason);
            } else if (isBackground) {
                return false;
            } else {
                UIUtils.INSTANCE.showShortMessage(mContainerView, R.string.live_has_forbidden);
            }
            return true;
        }
        return false;
    }

    /**
     * Called after a successful room entry; the anchor attaches chat here because joinTencentRoom
     * skips anchors.
     */
    public void liveViewCreated() {
        wakeLock.acquire();
        if (mUserInfo.isLiveCreater) {
            if (mLiveMsgPresenter != null) {
                mLiveMsgPresenter.addMsgListener();
            }
            getLiveInputHelper().setChatRoomId(mLive.chatroomId);
        }
    }

    @Override
    public void onCloseLiveSuccess(LiveUserInfoContent content) {
        LogUtil.d("---直播 结束页－－");
        // The finished live is passed on only when present and the activity is alive, so the close
        // page has data; otherwise the room closes without one.
        if (content.live != null && mContext != null && !mContext.isFinishing()) {
            onCloseExitRoom(content.live);
        } else {
            onCloseExitRoom(null);
        }
    }

    @Override
    public void onCloseLiveFail() {
        // A failed close request still leaves the room, just without a close page.
        onCloseExitRoom(null);
    }

    @Override
    public void onCloseLivePre() {

    }

    @Override
    public void onGetLiveInfoSuccess(LiveUserInfoContent content) {
        LogUtil.d("---获取信息  直播结束");
        // Without a live in the result the room closes with no close page; otherwise mIsBroker is
        // stored first so destroyTIM can pass it to the close page.
        if (mContext == null || content.live == null) {
            onCloseExitRoom(null);
            return;
        }
        mIsBroker = content.isBroker;
        onCloseExitRoom(content.live);
    }

    @Override
    public void onGetLiveInfoFail() {
        // Only a message is shown; the user stays in the room.
        CommonUtil.showToast(getString(R.string.live_join_fail_retry));
    }

    @Override
    public String getRefer() {
        return "plive";
    }

    /**
     * Holds the activity weakly; once it is gone or finishing, all pending messages are dropped
     * instead of handled.
     */
    private static class AvLiveHandler extends WeakHandler<AvLiveActivity> {

        private AvLiveHandler(AvLiveActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            AvLiveActivity activity = getOwner();
            if (activity == null || activity.isFinishing()) {
                removeCallbacksAndMessages(null);
                return;
            }

            switch (msg.what) {
                case WHAT_ANCHOR_QUIT_ROOM_EXCEPTION:
                    activity.roomExceptionTip(ANCHOR_EXPECTION_CODE);
                    break;
                case WHAT_DELAY_CANCEL_LOADING_VIEW:
                    activity.mLoadingView.setVisibility(View.GONE);
                    break;
                case WHAT_DELAY_NO_LIVE_STREAM:
                    activity.roomExceptionTip(4);
                    break;
                case WHAT_NO_ERROR_LEAVE_ROOM:
                    // Acts only for the anchor, ending the live after the 20 s network loss.
                    if (activity.mUserInfo.isLiveCreater) {
                        activity.onCloseVideo();
                        CommonUtil.showToast("网络异常,退出直播间");
                    }
                    break;
                case WHAT_CAMERA_AUTO_FOUCS:
                    if (!activity.isFinishing() && activity.liveControl != null) {
                        activity.liveControl.autoFocusCamera();
                    }
                    break;
                case WHAT_LIVE_ERROR_FORCE_FINISH:
                    // An optional text in obj is shown before the forced finish.
                    if (msg.obj != null) {
                        CommonUtil.showToast((String) msg.obj);
                    }
                    activity.forceLiveFinish();
                    break;
                case WHAT_NO_VOICE_INPUT:
                    activity.showNoVoiceDialog();
                    break;
                case WHAT_QUIT_LIVE_BY_ANCHOR:
                    CommonUtil.showToast("您已被请出本主播间");
                    activity.onMemberExit();
                    break;
            }
        }
    }

    /**
     * The settings button opens the system app-details page for the hard-coded package, with a
     * fallback message if no activity can open it; both buttons dismiss.
     */
    private void showNoVoiceDialog() {
        if (liveNoVoiceDialog == null) {
            liveNoVoiceDialog = new LiveExistDialog(mContext);
            if (mContext == null || mContext.isFinishing() || liveNoVoiceDialog.isShowing()) {
                return;
            }
            liveNoVoiceDialog.showDialog(-1, "声音获取失败！请检查麦克风权限或重新开启直播", "设置", "取消", new LiveExistDialog.LiveDialogListener() {
                @Override
                public void posListener() {
                    try {
                        Uri packageURI = Uri.parse("package:com.jx.android.elephant");
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.e(e);
                        CommonUtil.showToast("设置界面打开失败,请手动到系统设置app中设置");
                    }
                    liveNoVoiceDialog.dismiss();
                }

                @Override
                public void cancleListener() {
                    liveNoVoiceDialog.dismiss();
                }
            });
        }
    }

    /**
     * 直播自动横竖屏开关
     */
    class VideoOrientationEventListener extends OrientationEventListener {

        /**
         * Any negative value is reset to 0 before the first comparison.
         */
        int mLastOrientation = -25;
        boolean mbIsTablet = false;

        VideoOrientationEventListener(Context context,
                                      int rate) {
            super(context, rate);
            mbIsTablet = PhoneStatusTools.isTablet(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // An unknown reading is stored so the next valid reading starts from 0 again.
            if (orientation == ORIENTATION_UNKNOWN) {
                mLastOrientation = orientation;
                return;
            }
            if (mLastOrientation < 0) {
                mLastOrientation = 0;
            }
            // A change is recorded only when it moves 20 degrees or more; on tablets the value is
            // shifted back 90 degrees and wrapped. Example: last 0, reading 15 is ignored; reading
            // 25 on a tablet becomes 25 − 90 + 360 = 295.
            if ((orientation - mLastOrientation) >= 20
                    || (orientation - mLastOrientation) <= -20) {
                if (mbIsTablet) {
                    orientation -= 90;
                    if (orientation < 0) {
                        orientation += 360;
                    }
                }
                mLastOrientation = orientation;
            }
        }
    }


    /**
     * Pauses the page being left and resumes the page shown, with an empty first argument and the
     * current refer sequence.
     */
    private class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                if (mFragments[1] instanceof LiveHallShowFragment) {
                    mFragments[1].onFragmentPause();
                }
                if (mFragments[0] instanceof LiveHallHideFragment) {
                    mFragments[0].onFragmentResume("", getReferSeq());
                }
            } else if (position == 1) {
                if (mFragments[0] instanceof LiveHallHideFragment) {
                    mFragments[0].onFragmentPause();
                }
                if (mFragments[1] instanceof LiveHallShowFragment) {
                    mFragments[1].onFragmentResume("", getReferSeq());
                }
            }
        }
    }

    /**
     * Each connectivity broadcast updates the control's network type. Offline: the anchor starts
     * the 20 s leave timer and a dialog opens whose positive button ends the session by finishing
     * and whose negative button keeps going. Online: the timer is cancelled and the dialog closed.
     */
    private class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (liveControl != null) {
                liveControl.setNetType(LiveUtil.getNetWorkType(mContext));
            }
            if (netWorkDialog == null) {
                netWorkDialog = new LiveExistDialog(mContext);
            }
            if (!NetworkUtil.isConnected(mContext)) {
                if (mContext == null || mContext.isFinishing() || netWorkDialog.isShowing()) {
                    return;
                }
                int notify = R.mipmap.ic_notice;
                if (mUserInfo.isLiveCreater) {
                    mHandler.sendEmptyMessageDelayed(WHAT_NO_ERROR_LEAVE_ROOM, 20 * 1000);
                }
                netWorkDialog.showDialog(notify, "网络异常，请稍后...", mUserInfo.isLiveCreater ? "结束直播" : "结束观看",
                        mUserInfo.isLiveCreater ? "继续直播" : "继续观看", new LiveExistDialog.LiveDialogListener() {
                            @Override
                            public void posListener() {
                                if (mContext != null) {
                                    netWorkDialog.dismiss();
                                }
                                finish();
                            }

                            @Override
                            public void cancleListener() {
                                if (mContext == null) {
                                    return;
                                }
                                netWorkDialog.dismiss();
                            }
                        });
            } else {
                mHandler.removeMessages(WHAT_NO_ERROR_LEAVE_ROOM);
                if (netWorkDialog != null && netWorkDialog.isShowing()) {
                    netWorkDialog.dismiss();
                }
            }
        }
    }

    public class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        private TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Page count comes straight from mFragments, so the pager always matches the array.
            return mFragments == null ? 0 : mFragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }
    }

    /**
     * Holds the activity weakly, so a slow download does not keep a closed screen alive; the
     * sender's nickname and uid are copied at creation.
     */
    private static class GiftSVGAParser implements SVGAParser.ParseCompletion {
        private int delaySeconds;
        private String mTitle;
        private String mUid;
        private WeakReference<AvLiveActivity> mOwner;

        private GiftSVGAParser(AvLiveActivity owner, UserInfo userInfo, int ds) {
            mTitle = userInfo == null ? null : userInfo.nickName;
            mUid = userInfo == null ? "" : userInfo.uid;
            delaySeconds = ds;
            mOwner = new WeakReference<>(owner);
        }


        @Override
        public void onComplete(@NonNull SVGAVideoEntity videoItem) {
            AvLiveActivity owner = mOwner.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }
            owner.mSVGAGiftView.setVideoItem(videoItem);
            owner.mSVGAGiftView.startAnimation();
            owner.isSvgaDownload = false;
            owner.mSVGATitleTv.setTag(mUid);
            if (delaySeconds <= 0) {
                delaySeconds = 3;
            }
            if (!TextUtils.isEmpty(mTitle)) {
                owner.mSVGATitleTv.setText(mTitle + "送出了大礼物");
                owner.mSVGATitleTv.setVisibility(View.VISIBLE);
            }
            owner.mSVGAGiftView.postDelayed(() -> {
                owner.mSVGATitleTv.setVisibility(View.GONE);
                owner.mSVGAGiftView.stopAnimation(true);
            }, delaySeconds * 1000);
        }

        @Override
        public void onError() {
            AvLiveActivity owner = mOwner.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }
            owner.isSvgaDownload = false;
            UIUtils.INSTANCE.showShortMessage(owner.mSVGAGiftView, R.string.status_anim_error);
        }
    }

}
