/*
 * Hosts the main screen: a three-page swipe pager of search, home and user-center fragments, plus
 * a lazily created gift panel and double-press exit. A static weak handler, created in initView
 * and cleared in onDestroy, runs the delayed work: handling the push message carried by the launch
 * intent, starting the live SDK when it has no context, and a message-count polling loop. Each
 * poll runs MessageTask, which stores the server's counters in shared preferences, posts events
 * when vote or flame power changes, sometimes checks for updates, and schedules the next poll. The
 * push SDK is initialized here, after storage and phone-state permissions are checked or
 * requested.
 */
package com.jx.android.elephant.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.igexin.sdk.PushManager;
import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.LiveUserInfoContent;
import com.jx.android.elephant.content.LooperCntContent;
import com.jx.android.elephant.content.PushMessageContent;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.invite_live.task.LiveInfoTask;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.push.WqIntentService;
import com.jx.android.elephant.push.WqPushService;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.adapter.TabPagerAdapter;
import com.jx.android.elephant.ui.extendview.FireGiftPanelView;
import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.jx.android.elephant.ui.fragments.SearchFragment;
import com.jx.android.elephant.ui.fragments.TabHomeFragment;
import com.jx.android.elephant.ui.fragments.UserCenterFragment;
import com.jx.android.elephant.ui.widget.CustomViewPager;
import com.jx.android.elephant.utils.BadgeNumUtil;
import com.jx.android.elephant.utils.UpdateUtil;
import com.tencent.ilivesdk.ILiveSDK;
import com.umeng.analytics.MobclickAgent;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.wqedit.WaquEditWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.RequestError;

public class MainActivity extends BaseActivity {

    /**
     * 推送消息
     */
    public static final int TYPE_ACTION_PUSH = 10001;
    /**
     * 直播SDK检测
     */
    public static final int TYPE_LIVE_SDK_CHECK = 10002;
    /**
     * 刷新消息
     */
    public static final int TYPE_REFRESH_MSG = 10000;

    /**
     * Custom pager whose right or all scrolling can be switched off, used to lock swiping while
     * the home page shows live content.
     */
    private CustomViewPager mViewPager;
    private FrameLayout mContainerLayout;
    private FireGiftPanelView mGiftPanelView;
    /**
     * Pages indexed by POS_SEARCH, POS_USER_HOME and POS_USER_CENTER; every cast in this class
     * relies on that order.
     */
    private List<BaseFragment> mFragments;
    private TabPagerAdapter mAdapter;

    private UpdateUtil mUpdateUtil;
    /**
     * Static so MessageTask, a static nested class, can reschedule polls through it; null before
     * initView and after onDestroy, which is why each use checks for null.
     */
    private static MyHandler mHandler;
    /**
     * Reset to false in both onCreate and onDestroy; while false, checkUpdate may run a background
     * update check.
     */
    public static boolean hasShowUpdate;
    /**
     * Starts at 1, which is POS_USER_HOME, matching the page selected in initView.
     */
    private int mCurrentIndex = 1;
    /**
     * Time of the last back press on the home page, used for the two-second exit window.
     */
    private long mBackPressedTime;
    /**
     * Set once the user-center page has been filled for the current home video; cleared by
     * updateVerticalIndex so the next swipe reloads it.
     */
    private boolean mHasLoadUserData;
    /**
     * Counts successful polls up to 16; checkUpdate stops counting after that.
     */
    private long mLoopTime;
    public static boolean mHasShowMobileDialog;//是否展现过流量弹窗

    public static void invoke(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        // The refer comes from the visible fragment only when all three pages exist; otherwise, as
        // after onDestroy clears the list, it falls back to "phome".
        if (mFragments != null && mFragments.size() == 3) {
            return mFragments.get(mCurrentIndex).getFragmentRefer();
        }
        return "phome";
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Analytics is turned off here; onResume reports page starts itself or hands them to the
        // current fragment.
        enableAnalytics(false);
        setContentView(R.layout.activity_main);
        fullScreenWithText();
        initView();

        hasShowUpdate = false;
        // Starts the polling loop: each MessageTask result schedules TYPE_REFRESH_MSG, and the
        // handler calls refreshMessage again.
        refreshMessage();

        initGtPush();

        // Paired with unRegisterLifeListener in onDestroy.
        BullApplication.getInstance().registerLifeListener();

        // Push handling waits 1 second and the live SDK check 2 seconds; both run on the handler
        // built in initView, so initView must run first.
        mHandler.sendEmptyMessageDelayed(TYPE_ACTION_PUSH, 1000);
        mHandler.sendEmptyMessageDelayed(TYPE_LIVE_SDK_CHECK, 2000);

        // Event logging and Umeng setup run only when Config.ANALYTICS is on.
        if (Config.ANALYTICS) {
            Analytics.getInstance().event("lh", "refer:" + getRefer());
            Analytics.getInstance().flush();
            MobclickAgent.setCatchUncaughtExceptions(true);
            MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM);
            MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(getApplicationContext(),
                    "YOUR_UMENG_APP_KEY", Config.PARTNER_ID, MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM, true);
            //友盟数据统计
            MobclickAgent.startWithConfigure(config);
        }
    }

    private void initView() {
        // Replaces the static handler, so getMainHandler returns the handler of the activity
        // created most recently.
        mHandler = new MyHandler(this);
        mViewPager = findViewById(R.id.v_view_pager);
        mContainerLayout = findViewById(R.id.flayout_container);
        mFragments = new ArrayList<>();
        // add(index, item) needs index no larger than the current size, so the pages must be added
        // in the order 0, 1, 2.
        mFragments.add(POS_SEARCH, SearchFragment.getInstance());
        mFragments.add(POS_USER_HOME, TabHomeFragment.getInstance());
        mFragments.add(POS_USER_CENTER, UserCenterFragment.getInstance());
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mAdapter.setFragmentList(mFragments);
        mViewPager.setAdapter(mAdapter);
        // Opens on page 1, the home page, in line with the starting value of mCurrentIndex.
        mViewPager.setCurrentItem(mCurrentIndex);
        mViewPager.addOnPageChangeListener(new TabPageChangeListener());
    }

    public static Handler getMainHandler() {
        return mHandler;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the home or search page, an existing fragment reports its own resume; in every other
        // case the activity logs the page start with refer, refer sequence and source.
        if (mCurrentIndex == POS_USER_HOME || mCurrentIndex == POS_SEARCH) {
            if (mFragments.get(mCurrentIndex).isExist()) {
                mFragments.get(mCurrentIndex).onFragmentResume();
            } else {
                Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + getReferSeq(), "source:" + (mSourceRefer == null ? "" : mSourceRefer));
            }
        } else {
            Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + getReferSeq(), "source:" + (mSourceRefer == null ? "" : mSourceRefer));
        }

        //清理内部缓存，OnePlus设备除外
        if (WaquEditWrapper.getInstance() != null && !"OnePlus".equals(Build.BRAND)) {
            // One second after resuming, the editing library clears its file-info cache and is
            // destroyed; the instance is looked up again inside because it may be gone by then.
            // Devices whose brand is OnePlus skip this.
            mViewPager.postDelayed(() -> {
                //清除缓存文件及状态
                if (WaquEditWrapper.getInstance() != null) {
                    WaquEditWrapper.getInstance().clearAVFileInfoCache("");
                    WaquEditWrapper.getInstance().destroy();
                }
            }, 1000);
        }

        if (getWindow() != null) {
            //保持屏幕常亮
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the home page gets an explicit pause here; the search and user-center pages are
        // paused only when another page is selected.
        if (mViewPager.getCurrentItem() == POS_USER_HOME) {
            mFragments.get(POS_USER_HOME).onFragmentPause();
        }

        if (getWindow() != null) {
            //不保持屏幕常亮
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 接收到新的Intent时处理推送消息
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because doPushAction reads getIntent(); without it the push extra of
        // the first launch intent would be handled again.
        setIntent(intent);
        doPushAction();
        // The app icon badge count is cleared each time a new intent arrives.
        BadgeNumUtil.resetBadgeNumber();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasShowUpdate = false;

        // Empties the page list and tells the adapter, so later calls such as getDiamondPoint and
        // getGiftY see an empty list and return null or 0.
        mAdapter.getFragmentList().clear();
        mAdapter.notifyDataSetChanged();

        mHasShowMobileDialog = false;

        // Pending polls, push checks and SDK checks are dropped, and the null handler stops
        // MessageTask callbacks from scheduling more.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        BullApplication.getInstance().unRegisterLifeListener();
    }

    /**
     * 初始化个推推送
     */
    private void initGtPush() {
        PackageManager pkgManager = getPackageManager();
        // 读写 sd card 权限
        boolean sdCardWritePermission =
                pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // read phone state 权限
        boolean phoneSatePermission =
                pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // When the condition holds, both permissions are requested and the SDK is started in
        // onRequestPermissionsResult; otherwise it is started at once.
        if (Build.VERSION.SDK_INT >= 23 && !sdCardWritePermission || !phoneSatePermission) {
            requestPermission();
        } else {
            // SDK初始化
            PushManager.getInstance().initialize(this.getApplicationContext(), WqPushService.class);
        }
        // 注册 Service 到个推
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), WqIntentService.class);
    }

    /**
     * Request code that lets onRequestPermissionsResult recognize its own request; other codes go
     * to the superclass.
     */
    private static final int REQUEST_PERMISSION = 1000;

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // Both branches initialize the push SDK; refusal only adds a log line, so push starts
            // whether or not the permissions were granted.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // SDK初始化
                PushManager.getInstance().initialize(this.getApplicationContext(), WqPushService.class);
            } else {
                LogUtil.d("We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some functions will not work");
                PushManager.getInstance().initialize(this.getApplicationContext(), WqPushService.class);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void doPushAction() {
        if (getIntent() != null) {
            // The push payload is the serializable extra "notification_extra_msg"; when it is
            // absent nothing happens, so this can run safely from both onCreate's delayed message
            // and onNewIntent.
            PushMessageContent msg = (PushMessageContent) getIntent().getSerializableExtra("notification_extra_msg");
            if (msg != null) {
                switch (msg.type) {
                    case "video":
                        // A video push opens the player only when it carries a video id.
                        if (StringUtil.isNotNull(msg.wid)) {
                            PlayVideoActivity.invoke(this, msg.wid);
                        }
                        break;

                    case "diamond":
                        // A diamond push turns the pager to page 0, POS_SEARCH, unless that page
                        // is already showing.
                        if (mCurrentIndex != 0) {
                            showFragment(0);
                        }
                        break;

                    case "invite":
                        InviteFriendListActivity.invoke(this);
                        break;

                    case "follow":
                        AttentionMsgListActivity.invoke(this);
                        break;

                    case "comment":
                        CommentMsgListActivity.invoke(this);
                        break;

                    case "vote":
                        VoteMsgListActivity.invoke(this);
                        break;

                    case "wallet":
                        UserWalletActivity.invoke(this);
                        break;

                    case "system":
                        SystemMsgListActivity.invoke(this);
                        break;
                    case "gift":
                        GiftMsgListActivity.invoke(this);
                        break;
                    // A live push queries the room by its id before opening anything; see
                    // gotoLive.
                    case "live":
                        gotoLive(msg.lsid);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void gotoLive(String lsid) {
        // Nothing is requested when StringUtil.isNull reports the room id absent.
        if (!StringUtil.isNull(lsid)) {
            //直播信息查询，跳转到直播页
            new LiveInfoTask(this, lsid, true, new LiveInfoTask.LiveInfoListener() {
                @Override
                public void onGetLiveInfoSuccess(LiveUserInfoContent data) {
                    // The live room opens only when the result holds live data and the application
                    // has no live page registered, so a second room is not stacked over one
                    // already open.
                    if (data != null && data.live != null && BullApplication.getInstance().getLivePage() == null) {
                        //直接跳转到AVLiveActivity
                        AvLiveActivity.invoke(MainActivity.this, false, data.live, 0);
                    }
                }

                @Override
                public void onGetLiveInfoFail() {
                    // A failed lookup shows a toast and stays on the main screen.
                    CommonUtil.showToast(getString(R.string.live_info_get_fail));
                }
            }).start(LiveUserInfoContent.class);
        }
    }


    /**
     * 从服务端刷新消息数
     */
    private void refreshMessage() {
        new MessageTask(this).start(LooperCntContent.class);
    }

    private void checkUpdate() {
        // Runs once per successful poll while mLoopTime is 0 to 15 and checks at 0, 3, 6, 9, 12
        // and 15, six chances in total. For example, the first poll checks at count 0 and the
        // fourth at count 3; after the sixteenth poll the count is 16 and no further checks
        // happen.
        if (mLoopTime <= 15) {
            if (mLoopTime % 3 == 0) {
                if (!hasShowUpdate) {
                    // The update helper is created on first use and reused for later checks.
                    if (mUpdateUtil == null) {
                        mUpdateUtil = new UpdateUtil();
                    }
                    mUpdateUtil.checkBackgroundDate(this, false);
                }
            }
            ++mLoopTime;
        }
    }

    /**
     * 刷新消息
     */
    private static class MessageTask extends GsonRequestWrapper<LooperCntContent> {
        /**
         * Held weakly so an in-flight request does not keep a destroyed activity alive.
         */
        private WeakReference<MainActivity> mOwner;

        private MessageTask(MainActivity activity) {
            mOwner = new WeakReference<>(activity);
        }

        @Override
        protected String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            // The static mIsInLive flag is sent as the inLive query parameter on every poll.
            paramBuilder.append("inLive", String.valueOf(mIsInLive));
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().REFRESH_MSG_COUNT);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // After an auth failure or a request error the poll retries in a fixed 60 seconds,
            // without checking the owner activity.
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(TYPE_REFRESH_MSG, 60 * 1000);
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(TYPE_REFRESH_MSG, 60 * 1000);
            }
        }

        @Override
        protected void onSuccess(LooperCntContent resultObj) {
            MainActivity mainActivity = mOwner.get();
            // Results for a finished or collected activity are dropped and no next poll is
            // scheduled.
            if (mainActivity != null && !mainActivity.isFinishing()) {
                mainActivity.checkUpdate();

                if (resultObj != null && resultObj.indicator != null) {
                    // Each server counter is stored under its own preference key, where other
                    // screens can read the latest value.
                    PrefsUtil.saveCommonIntPrefs("flag_attention_subscribes", resultObj.indicator.subscribes);

                    PrefsUtil.saveCommonIntPrefs("flag_follows_count", resultObj.indicator.follows);
                    PrefsUtil.saveCommonIntPrefs("flag_vote_count", resultObj.indicator.votes);
                    PrefsUtil.saveCommonIntPrefs("flag_comment_count", resultObj.indicator.comments);
                    PrefsUtil.saveCommonIntPrefs("flag_notice_count", resultObj.indicator.notices);
                    PrefsUtil.saveCommonIntPrefs("flag_invite_count", resultObj.indicator.invites);
                    PrefsUtil.saveCommonIntPrefs("flag_share_money", resultObj.indicator.accounts);

                    PrefsUtil.saveCommonIntPrefs("flag_msg_get_gift", resultObj.indicator.gifts);
                    PrefsUtil.saveCommonIntPrefs("flag_msg_live", resultObj.indicator.liveNotices);

                    //点赞投票上次缓存次数与数据次数不同，那就更新UI
                    if (resultObj.indicator.votingPower != null
                            && (PrefsUtil.getCommonIntPrefs("flag_remain_vote_count", 10) != resultObj.indicator.votingPower.votes
                            || resultObj.indicator.votingPower.votes == 0)) {
                        PrefsUtil.saveCommonIntPrefs("flag_remain_vote_count", resultObj.indicator.votingPower.votes);
                        PrefsUtil.saveCommonIntPrefs("flag_restore_seconds", resultObj.indicator.votingPower.restoreSeconds);
                        PrefsUtil.saveCommonIntPrefs("flag_colddown_seconds", resultObj.indicator.votingPower.coldDownSeconds);
                        EventHandler.Event event = new EventHandler.Event();
                        event.setWhat(EventHandler.INSTANCE.getEVENT_UPDATE_VOTE_COUNT());
                        EventHandler.INSTANCE.postEvent(event);
                    }
                    //点火次数与数据次数不同，那就更新UI
                    if (resultObj.indicator.firePower != null
                            && (PrefsUtil.getCommonIntPrefs("flag_remain_flame_count", 10) != resultObj.indicator.firePower.votes
                            || resultObj.indicator.firePower.votes == 0)) {
                        PrefsUtil.saveCommonIntPrefs("flag_remain_flame_count", resultObj.indicator.firePower.votes);
                        PrefsUtil.saveCommonIntPrefs("flag_flame_restore_seconds", resultObj.indicator.firePower.restoreSeconds);
                        PrefsUtil.saveCommonIntPrefs("flag_flame_colddown_seconds", resultObj.indicator.firePower.coldDownSeconds);
                        EventHandler.Event event = new EventHandler.Event();
                        event.setWhat(EventHandler.INSTANCE.getEVENT_UPDATE_FLAME_COUNT());
                        EventHandler.INSTANCE.postEvent(event);
                    }

                    //接口有效喜欢数大于0，更新Home喜欢按钮提示数字
                    if (resultObj.indicator.subscribes > 0 && !CommonUtil.isEmpty(mainActivity.mFragments)) {
                        ((TabHomeFragment) mainActivity.mFragments.get(POS_USER_HOME)).updateLikeCount();
                    }
                }

                if (mHandler != null) {
                    // The next poll waits interval seconds when the server gives a positive
                    // interval, and 60 seconds otherwise; an interval of 30 gives a 30000 ms
                    // delay.
                    long delay = 60 * 1000;
                    if (resultObj != null && resultObj.interval > 0) {
                        delay = resultObj.interval * 1000;
                    }
                    mHandler.sendEmptyMessageDelayed(TYPE_REFRESH_MSG, delay);
                }
            }
        }
    }

    /**
     * Handler消息
     */
    private static class MyHandler extends WeakHandler<MainActivity> {
        private MyHandler(MainActivity obj) {
            super(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            // WeakHandler supplies the owning activity; when it is gone or finishing, every queued
            // message is removed instead of handled.
            final MainActivity outer = getOwner();
            if (outer != null && !outer.isFinishing()) {
                switch (msg.what) {
                    case TYPE_ACTION_PUSH:
                        outer.doPushAction();
                        break;
                    case TYPE_LIVE_SDK_CHECK:
                        // The live SDK is initialized only when it has no audio-video context yet.
                        if (ILiveSDK.getInstance().getAVContext() == null) {
                            BullApplication.getInstance().initAVLiveApp();
                        }
                        break;
                    case TYPE_REFRESH_MSG:
                        outer.refreshMessage();//更新消息
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } else {
                removeCallbacksAndMessages(null);
            }
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the two in view, so position 1 with an offset of at
            // least 0.1 means the user is dragging from home toward the user center; its data
            // loads once per home video.
            if (positionOffset >= 0.1 && position == POS_USER_HOME) {
                if (!mHasLoadUserData) {
                    mHasLoadUserData = true;
                    loadUserCenterData();
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The range check keeps the first selection safe before the old index is used to pause
            // the previous page; the new page is then resumed.
            if (mCurrentIndex >= 0 && mCurrentIndex < mFragments.size()) {
                mFragments.get(mCurrentIndex).onFragmentPause();
            }
            mCurrentIndex = position;
            mFragments.get(position).onFragmentResume();

            if (position == POS_USER_HOME) {
                // On the home page, swiping right is locked while it shows live content and
                // unlocked otherwise; every other page unlocks it.
                if (((TabHomeFragment) mFragments.get(POS_USER_HOME)).isLiveFragment()) {
                    mViewPager.setForbidRightScroll(true);
                } else {
                    mViewPager.setForbidRightScroll(false);
                }
            } else {
                mViewPager.setForbidRightScroll(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * 双击退出
     */
    @Override
    public void onBackPressed() {
        // Back closes an open gift panel first, then returns any other page to home, and only on
        // home counts toward exiting.
        if (mGiftPanelView != null && mGiftPanelView.isVisible()) {
            mGiftPanelView.dismiss();
        } else if (mViewPager.getCurrentItem() != POS_USER_HOME) {
            mViewPager.setCurrentItem(1);
        } else {
            // A second press within 2000 ms of the first leaves; any slower press restarts the
            // window and shows the exit toast.
            if (mBackPressedTime != 0 && System.currentTimeMillis() - mBackPressedTime <= 2 * 1000) {
                super.onBackPressed();
            } else {
                mBackPressedTime = System.currentTimeMillis();
                CommonUtil.showToast(getString(R.string.app_exit));
            }
        }
    }

    public void setForbidRightScroll(boolean forbidRightScroll) {
        mViewPager.setForbidRightScroll(forbidRightScroll);
    }

    public void setForbidScroll(boolean forbidScroll) {
        mViewPager.setForbidScroll(forbidScroll);
    }

    public void showFragment(int index) {
        // Moves to the page with a smooth scroll, so the page-change listener pauses the old page
        // and resumes the new one.
        mViewPager.setCurrentItem(index, true);
    }

    /**
     * 获取钻石位置
     */
    public PointF getDiamondPoint() {
        // Delegates to the home page; returns null once the page list has been cleared.
        return CommonUtil.isEmpty(mFragments) ? null : ((TabHomeFragment) mFragments.get(POS_USER_HOME)).getDiamondPoint();
    }

    private void loadUserCenterData() {
        if (!CommonUtil.isEmpty(mFragments)) {
            // Fills the user-center page with the publisher of the home page's current video, or
            // resets it when no video is current.
            TabHomeFragment tabHomeFragment = (TabHomeFragment) mFragments.get(POS_USER_HOME);
            CoinVideo curVideo = tabHomeFragment.getCurVideo();
            if (curVideo != null) {
                UserCenterFragment userCenterFragment = (UserCenterFragment) mFragments.get(POS_USER_CENTER);
                userCenterFragment.updateUserData(curVideo.publisher, true);
            } else {
                UserCenterFragment userCenterFragment = (UserCenterFragment) mFragments.get(POS_USER_CENTER);
                userCenterFragment.resetData();
            }
        }
    }

    /**
     * 获取礼物Y坐标
     */
    public float getGiftY() {
        // Delegates to the home page; returns 0 once the page list has been cleared.
        return CommonUtil.isEmpty(mFragments) ? 0 : ((TabHomeFragment) mFragments.get(POS_USER_HOME)).getGiftY();
    }

    /**
     * 重置用户中心数据加载标记
     */
    public void updateVerticalIndex() {
        // Clearing the flag makes the next drag toward the user center reload its data, for
        // example after the home page moves to another video.
        mHasLoadUserData = false;
    }

    public static final int POS_SEARCH = 0;
    public static final int POS_USER_HOME = 1;
    public static final int POS_USER_CENTER = 2;

    /**
     * Read by MessageTask and sent as the inLive parameter on each poll.
     */
    public static boolean mIsInLive;

    /**
     * 展示礼物面板
     */
    public void showGiftView(CoinVideo video) {
        // The panel is built once, sized to fill its parent, and reused; each call shows it again
        // in the container for the given video.
        if (mGiftPanelView == null) {
            mGiftPanelView = new FireGiftPanelView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mGiftPanelView.setLayoutParams(params);
        }
        mGiftPanelView.showGiftView(mContainerLayout, video);
    }

}
