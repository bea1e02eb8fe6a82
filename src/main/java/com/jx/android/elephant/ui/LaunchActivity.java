/*
 * Runs the app's launch screen: it starts host and service-config requests, settings and splash-ad
 * setup, then moves on to the home, login or bind-prompt screen. All navigation funnels through
 * LaunchHandler: an INIT_STOP_INITED_MSG_ID message leads to openHomePage, sent after the ad ends
 * via jump, after a video via playVideoFinish, or after a request timeout. The waitingOnRestart
 * flag on the splash-ad view, cleared in onPause and set again in onResume, holds that message
 * back while the screen is paused and replays it on the next resume. Back presses are ignored so
 * the user cannot leave mid-launch.
 */
package com.jx.android.elephant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.mobads.BaiduManager;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.config.Settings;
import com.jx.android.elephant.content.PushMessageContent;
import com.jx.android.elephant.dialog.CommonDialog;
import com.jx.android.elephant.task.GetHostTask;
import com.jx.android.elephant.task.ServiceConfigTask;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.extendview.LaunchSplashAdView;
import com.jx.android.elephant.utils.AppAdUtil;
import com.jx.android.elephant.utils.BadgeNumUtil;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.local.LocalApps;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class LaunchActivity extends BaseActivity {

    public static final int INIT_STOP_INITED_MSG_ID = 0x00001;                //正常初始化
    public static final int INIT_SKIP_TIME_MSG_ID = 0x00002;                  //跳过提示
    public static final int INIT_REQUEST_TIME_OUT = 0x00003;                  //请求超时

    public static final int INIT_TIME = 2000;
    public static final int TIME_OUT = 4500;
    /**
     * Holds the activity only weakly, so a delayed message after the activity is gone does nothing
     * but clear the queue.
     */
    public LaunchHandler mHandler;

    public RelativeLayout mAdRlayout;
    public RelativeLayout mBaiduAdRlayout;
    public TextView mJumpAdTv;
    private LaunchSplashAdView mLaunchSplashAdView;

    private boolean isCreateLaunch;                 // 是否 第一次进入启动页
    private VideoView mVideoView;
    private boolean isShowVideo = false;            // 暂不展示视频
    private boolean isPlaying = false;              // 视频是否在播放

    public static void invoke(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "plaunch";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        new GetHostTask().start();
        setContentView(R.layout.activity_launch);
        // The splash image is loaded after the layout is set, since its view is looked up in that
        // layout.
        fullScreenWithTextNavigationTrans();
        ImageLoaderUtil.loadImage(R.mipmap.app_splash, (ImageView) findViewById(R.id.iv_app_splash));
        BaiduManager.init(LaunchActivity.this);
        // 初始化
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Marks the first onResume so it can be told apart from later returns to this screen.
        isCreateLaunch = true;
        mHandler = new LaunchHandler(this);
        mVideoView = (VideoView) findViewById(R.id.play_controller);
        mAdRlayout = (RelativeLayout) findViewById(R.id.rlayout_ad_view);
        mBaiduAdRlayout = (RelativeLayout) findViewById(R.id.baidu_ad_rlayout);
        mJumpAdTv = (TextView) findViewById(R.id.tv_jump_ad);
        mLaunchSplashAdView = new LaunchSplashAdView(this);
        //初始化ServiceConfig
        new ServiceConfigTask(null).start();
        // 初始化
        Settings.sysInit(mContext.getApplicationContext());
        AppAdUtil.getInstance().setBaiduAppSid();
        // Must follow the settings and ad-id setup above, which it is preceded by in this method.
        mLaunchSplashAdView.checkShowAd();
        BadgeNumUtil.resetBadgeNumber();
        // 上报应用列表
        LocalApps.uploadLocalApps(getApplicationContext());
        //记录启动次数
        int flag = PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 0);
        // Pre-increment stores the new count, e.g. a stored 0 becomes 1 on the first launch.
        PrefsUtil.saveCommonIntPrefs("flag_app_launch_count", ++flag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning while the launch video was playing skips the rest of it and goes on at once.
        if (!isCreateLaunch && isPlaying) {
            isPlaying = false;
            playVideoFinish(0);
        } else {
            // On a later resume, waitingOnRestart still true means the handler tried to navigate
            // while paused and armed the flag; jumpWhenCanClick then sends the delayed navigation
            // now.
            if (!isCreateLaunch && mLaunchSplashAdView.waitingOnRestart) {
                jumpWhenCanClick();
            }
            // Re-arms the flag so handler messages arriving while resumed navigate directly.
            mLaunchSplashAdView.waitingOnRestart = true;
            if (null != mLaunchSplashAdView) {
                mLaunchSplashAdView.onResume(isCreateLaunch);
            }
            isCreateLaunch = false;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so a navigation message arriving while paused is held instead of opening the
        // next screen in the background.
        mLaunchSplashAdView.waitingOnRestart = false;
    }

    /**
     * 播放启动视频
     */
    private void playLaunchVideo() {
        try {
            if (null != mVideoView) {
                mVideoView.setVisibility(View.VISIBLE);
                isPlaying = true;
                // After preparing, the video gets 4 s before moving on; completion moves on at
                // once and an error after 1.5 s, whichever is scheduled last wins because
                // playVideoFinish drops the earlier message.
                mVideoView.setOnPreparedListener(mediaPlayer -> {
                    // 准备完成后 4 秒进入首页
                    playVideoFinish(4000);
                });
                mVideoView.setOnCompletionListener(mediaPlayer -> playVideoFinish(0));
                mVideoView.setOnErrorListener((mediaPlayer, i, i1) -> {
                    playVideoFinish(1500);
                    return true;
                });
                mVideoView.start();
            }
        } catch (Exception e) {
            // If starting playback throws, the screen still moves on after 1.5 s instead of
            // hanging.
            isPlaying = false;
            playVideoFinish(1500);
            LogUtil.e(e);
        }
    }

    @Override
    protected void bindSuccess(String source) {
        if (mBindDialog != null) {
            mBindDialog.hideDialog();
        }
        // Clearing the stored source and saving it stops openHomePage from showing the bind prompt
        // again on a later launch.
        if (StringUtil.isNotNull(source)) {
            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            if (userInfo != null) {
                userInfo.source = "";
                Session.getInstance().updateUserinfo(userInfo);
            }
        }
        Intent intent = new Intent(this, MainActivity.class);
        Intent myIntent = getIntent();
        // When launched from a notification, the message type is kept as the source refer and a
        // click event is logged before the home screen opens.
        if (StringUtil.isNotNull(myIntent.getStringExtra("notification_extra_msg_id"))) {
            PushMessageContent message = (PushMessageContent) myIntent.getSerializableExtra("notification_extra_msg");
            if (message != null) {
                mSourceRefer = message.type;
                Analytics.getInstance().event("clv", "type:" + message.type, "action:" + message.type, "ctag:" + message.ctag);
            }
        }
        // All launch extras are passed on so the home screen can act on the notification that
        // opened the app.
        Bundle extras = myIntent.getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }


    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 播放视频完成
     */
    private void playVideoFinish(long delayMillis) {
        // 稍后进入首页
        mHandler.removeMessages(INIT_STOP_INITED_MSG_ID);
        // Removing first keeps at most one pending navigation message, so a later call reschedules
        // instead of adding a second jump.
        mHandler.sendEmptyMessageDelayed(INIT_STOP_INITED_MSG_ID, delayMillis);
    }


    @Override
    public void onBackPressed() {
        // Back is deliberately swallowed during launch.
        return;
    }

    /**
     * 如果满足点击跳转条件，则进行跳转
     */
    public void jumpWhenCanClick() {
        // While paused the flag is false, so the first attempt only arms it for onResume; while
        // resumed it is true and the navigation message is sent immediately.
        if (!isFinishing()) {
            if (mLaunchSplashAdView.waitingOnRestart) {
                mHandler.sendEmptyMessage(INIT_STOP_INITED_MSG_ID);
            } else {
                mLaunchSplashAdView.waitingOnRestart = true;
            }
        }
    }

    /**
     * 继续进入首页
     */
    public void jump() {
        // Re-armed before scheduling so the delayed message opens the next screen unless a pause
        // clears the flag first.
        mLaunchSplashAdView.waitingOnRestart = true;
        mAdRlayout.setVisibility(View.GONE);
        mJumpAdTv.setVisibility(View.GONE);
        // 播放视频
        if (isShowVideo) {
            playLaunchVideo();
        } else {
            // With video off, the home screen opens 2 s after the ad is dismissed or skipped.
            mHandler.sendEmptyMessageDelayed(INIT_STOP_INITED_MSG_ID, INIT_TIME);
        }
    }


    /**
     * 开始主界面
     */
    private void openHomePage() {
        isPlaying = false;
        if (null != mVideoView) {
            // The video is stopped and released before leaving so playback does not continue
            // behind the next screen.
            mVideoView.stopPlayback();
            mVideoView = null;
        }
        if (Session.getInstance().isLogined()) {
            if (isFinishing()) {
                return;
            }
            // A logged-in user whose stored source is "02" or "04" gets the bind prompt and this
            // screen stays open; finish is skipped by the return.
            if (StringUtil.isNotNull(Session.getInstance().getCurUserInfo().source) && ("04".equals(Session.getInstance().getCurUserInfo().source)
                    || "02".equals(Session.getInstance().getCurUserInfo().source))) {
                showBindSNSDialog(Session.getInstance().getCurUserInfo().source);
                return;
            }
            bindSuccess("");
        } else {
         // Users who are not logged in go to login, and this screen then closes like the logged-in
         // path.
         LoginActivity.invoke(mContext);
        }
        finish();
    }

    /**
     * 渠道绑定钻石提醒
     */
    private CommonDialog mBindDialog;

    /**
     * The dialog is built once and reused; it cannot be cancelled, so the positive button is the
     * only way out, and "02" selects one message text while any other source selects the other.
     */
    private void showBindSNSDialog(final String source) {
        if (mBindDialog == null) {
            String msg;
            if ("02".equals(source)) {
                msg = getString(R.string.diamond_collect_bind_wx);
            } else {
                msg = getString(R.string.diamond_collect_bind_ali);
            }

            mBindDialog = new CommonDialog(this);
            mBindDialog.setMessage(msg);
            mBindDialog.setPositiveListener(R.string.app_bind_action, v -> bindThirdSNS(source));
            mBindDialog.setCancelable(false);
            mBindDialog.setCanceledOnTouchOutside(false);
        }
        if (!mBindDialog.isShowing()) {
            mBindDialog.showDialog();
        }
    }


    private static class LaunchHandler extends WeakHandler<LaunchActivity> {
        private LaunchHandler(LaunchActivity s) {
            super(s);
        }

        @Override
        public void handleMessage(Message msg) {
            LaunchActivity mActivity = getOwner();
            if (mActivity != null && !mActivity.isFinishing()) {
                switch (msg.what) {
                    //正常初始化成功进入首页
                    case INIT_STOP_INITED_MSG_ID:
                        // A pause cleared the flag, so the jump is deferred to the next resume
                        // instead of opening the home page in the background.
                        if (!mActivity.mLaunchSplashAdView.waitingOnRestart) {
                            mActivity.jumpWhenCanClick();
                        } else {
                            mActivity.openHomePage();
                            // Drops pending skip-tip or timeout messages so nothing else runs
                            // after navigation starts.
                            removeCallbacksAndMessages(null);
                        }
                        break;
                    //跳过广告提示
                    case INIT_SKIP_TIME_MSG_ID:
                        mActivity.mLaunchSplashAdView.showJumpTipTime();
                        break;
                    //超时，继续跳转
                    case INIT_REQUEST_TIME_OUT:
                        // The splash view is told the request timed out before jump hides the ad
                        // and schedules navigation.
                        mActivity.mLaunchSplashAdView.isRequestTimeOut = true;
                        mActivity.jump();
                        break;
                }
            } else {
                this.removeCallbacksAndMessages(null);
            }
        }
    }


}
