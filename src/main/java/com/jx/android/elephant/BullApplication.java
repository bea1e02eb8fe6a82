/*
 * Runs process-wide setup for the app and keeps the shared stack of open screens. onCreate does
 * its work only in the main process: it checks for hooking and virtual environments, binds a
 * service that reports whether the device is an emulator, then prepares preferences, the database,
 * the live SDK, push and an HTTP cache. Screens add and remove themselves through pushActivity and
 * popActivity, and the lookup and clearing methods read that same stack. logout tears down the
 * session and live login, signs in a default user, clears screens and counters, then opens the
 * login screen.
 */
package com.jx.android.elephant;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.http.HttpResponseCache;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.jx.android.elephant.account.AccountAction;
import com.jx.android.elephant.components.EmulatorCheckService;
import com.jx.android.elephant.components.VirtualApkChecker;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.LiveUtil;
import com.jx.android.elephant.live.txy.control.LiveEventHandler;
import com.jx.android.elephant.live.txy.control.LiveRoomControl;
import com.jx.android.elephant.push.WqIntentService;
import com.jx.android.elephant.push.WqPushService;
import com.jx.android.elephant.snap.UploadSnapHelper;
import com.jx.android.elephant.task.ActivityLifeListener;
import com.jx.android.elephant.ui.LoginActivity;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.utils.DbUpgradeUtil;
import com.jx.android.elephant.utils.ShortcutsUtil;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.adapter.CommonConstants;
import com.tencent.ilivesdk.core.ILiveLog;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.livesdk.ILVLiveConfig;
import com.tencent.livesdk.ILVLiveManager;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

public class BullApplication extends Application {

    /**
     * Set once in the main process's onCreate, so getInstance returns null in any other process.
     */
    private static BullApplication singleton;
    /**
     * Created only in the main process; the push, pop and peek methods dereference it without a
     * null check, so they need that process.
     */
    private Stack<BaseActivity> mActivityStack;
    private ActivityLifeListener mLifeListener;
    private LiveEventHandler mLiveEventHandler;

    public static BullApplication getInstance() {
        return singleton;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load during startup.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //只允许工程在主进程初始化
        if (ShortcutsUtil.isMainProcess(this)) {
            // The null checks keep the first instance and stack if onCreate were to run again.
            if (singleton == null) {
                singleton = this;
            }

            if (mActivityStack == null) {
                mActivityStack = new Stack<BaseActivity>();
            }

            checkSuSpect();

            // 绑定模拟器检测服务
            Intent checkEmService = new Intent(this, EmulatorCheckService.class);
            // The result comes back asynchronously in mEmulatorCheckConnection, so startup
            // continues without waiting for it.
            bindService(checkEmService, mEmulatorCheckConnection, Context.BIND_AUTO_CREATE);

            CoreUtil.eqs();
            initFirst();
            // Runs after initFirst, so the first-run profile is already saved.
            DbUpgradeUtil.upgrade();
            initAVLiveApp();
            PushManager.getInstance().initialize(this.getApplicationContext(), WqPushService.class);

            PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), WqIntentService.class);

            try {
                // The size is computed as 5 * 1000 * 1000 = 5,000,000 in int, then times 1000L as
                // a long, giving 5,000,000,000 bytes without int overflow.
                HttpResponseCache.install(new File(getApplicationContext().getCacheDir(), "svga"), 5 * 1000 * 1000 * 1000L);
            } catch (IOException e) {
                LogUtil.e(e);
            }
        }
    }

    //异常检测
    public void checkSuSpect() {//虚拟环境及Xposed检测
        VirtualApkChecker checker = new VirtualApkChecker();
        // The process is ended only when both checks agree: a positive hook count and a positive
        // private-path result.
        int isXposedYes = checker.xposedHooked();
        boolean checkRes = checker.checkByPrivateFilePath(this);
        if (checkRes && isXposedYes > 0) {
            System.exit(0);
            BullApplication.getInstance().clearStack();
            android.os.Process.killProcess(android.os.Process.myPid());
            throw new NullPointerException("...apk su spect...");
        }
    }

    private void initFirst() {
        // Runs once per install: the flag stays true afterwards, so a profile chosen later is not
        // reset to the default.
        if (!PrefsUtil.getCommonBooleanPrefs("app_inited", false)) {
            PrefsUtil.saveProfile("general_and");
            PrefsUtil.saveCommonBooleanPrefs("app_inited", true);
        }
    }

    /**
     * Null until initAVLiveApp has found a user with a live signature.
     */
    public LiveEventHandler getLiveEventHandler() {
        return mLiveEventHandler;
    }

    public void logout(String refer) {//退出登录
        // The event is sent and flushed before Session logout, so it is still recorded while the
        // user is signed in.
        Analytics.getInstance().event("lgout", "refer:" + refer);

        if (NetworkUtil.isConnected(this)) {
            // The server call is only attempted with a network connection; local logout continues
            // either way.
            AccountAction.getInstance().didLogout(null);
        }

        UploadSnapHelper.INSTANCE.stopUpload();

        Analytics.getInstance().flush();

        ILiveLoginManager.getInstance().iLiveLogout();

        Session.getInstance().logout();

        ILiveSDK.getInstance().clearEventHandler();

        // A placeholder user with the default sid keeps Session holding a user after logout.
        UserInfo baseUserInfo = getDefaultSidUserInfo();

        Session.getInstance().login(baseUserInfo);

        clearStack();
        clearMsgCount();

        // Handler() binds to the calling thread's Looper, so logout must be called from a thread
        // that has one, normally the main thread; the login screen opens one second later.
        new Handler().postDelayed(() -> {
            LoginActivity.invoke(this);
        }, 1000);
    }

    private UserInfo getDefaultSidUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.sid = "sid";
        userInfo.createTime = System.currentTimeMillis();
        userInfo.source = "00";
        // Keeps the profile saved in preferences, so logout does not reset it.
        userInfo.profile = PrefsUtil.getProfile();

        return userInfo;
    }

    private void clearMsgCount() {
        // Resets every cached badge count and bound account name so the next user does not see the
        // previous user's values.
        PrefsUtil.saveCommonIntPrefs("flag_attention_subscribes", 0);
        PrefsUtil.saveCommonIntPrefs("flag_follows_count", 0);
        PrefsUtil.saveCommonIntPrefs("flag_vote_count", 0);
        PrefsUtil.saveCommonIntPrefs("flag_comment_count", 0);
        PrefsUtil.saveCommonIntPrefs("flag_notice_count", 0);

        PrefsUtil.saveCommonIntPrefs("flag_remain_vote_count", 0);
        PrefsUtil.saveCommonIntPrefs("flag_remain_flame_count", 0);

        PrefsUtil.saveCommonStringPrefs("flag_bind_alipay_name", "");
        PrefsUtil.saveCommonStringPrefs("flag_bind_wechat_name", "");
    }


    public void finish() {
        // Finishes every tracked activity, then empties the stack so no finished screen stays
        // referenced.
        if (mActivityStack != null && !mActivityStack.empty()) {
            for (Activity act : mActivityStack) {
                act.finish();
            }
            mActivityStack.clear();
        }
    }

    public Stack<BaseActivity> getActivityStack() {
        return mActivityStack;
    }

    public BaseActivity pushActivity(BaseActivity activity) {
        return mActivityStack.push(activity);
    }

    //打开页面获取
    public BaseActivity getPreLiveActivity() {

        // Returns the screen just below the top; for example, with three entries the size is 3 and
        // it returns index 1, while fewer than two entries give null.
        return mActivityStack.size() >= 2 ? mActivityStack.get(mActivityStack.size() - 2) : null;
    }

    public boolean popActivity(BaseActivity activity) {
        return mActivityStack.remove(activity);
    }

    public BaseActivity getSourceActivity() {
        // Both this and getTopActivity return the most recently pushed screen, or null when the
        // stack is empty.
        return mActivityStack.isEmpty() ? null : mActivityStack.peek();
    }

    public BaseActivity getTopActivity() {
        return mActivityStack.isEmpty() ? null : mActivityStack.peek();
    }

    public void clearStack() {
        if (mActivityStack != null && !mActivityStack.empty()) {
            for (Activity act : mActivityStack) {
                act.finish();
            }
            mActivityStack.clear();
        }
    }

    public void registerLifeListener() {
        // An existing listener is removed before being registered again, so repeated calls never
        // leave it registered twice.
        if (mLifeListener == null) {
            mLifeListener = new ActivityLifeListener();
        } else {
            unregisterActivityLifecycleCallbacks(mLifeListener);
        }
        registerActivityLifecycleCallbacks(mLifeListener);
    }

    public void unRegisterLifeListener() {
        if (mLifeListener != null) {
            unregisterActivityLifecycleCallbacks(mLifeListener);
            // After destroy the field is cleared, so the next registerLifeListener builds a fresh
            // listener.
            mLifeListener.destroy();
            mLifeListener = null;
        }
    }

    //获取直播页面
    public AvLiveActivity getLivePage() {
        if (mActivityStack != null) {
            // Scans from the top down, so the most recently opened live screen that is not
            // finishing wins, and null means none is open.
            for (int i = mActivityStack.size() - 1; i >= 0; i--) {
                Activity activity = mActivityStack.get(i);
                if (activity instanceof AvLiveActivity && !activity.isFinishing()) {
                    return (AvLiveActivity) activity;

                }

            }

        }

        return null;

    }


    public void initAVLiveApp() {
        if (ShortcutsUtil.isMainProcess(this)) {//为主进程
            UserInfo userInfo = Session.getInstance().getCurUserInfo();//为当前用户
            // Without a non-empty live signature nothing is set up and mLiveEventHandler stays
            // null.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.tlsSig)) {
                ILiveLog.setLogPrint(false);
                ILiveSDK.getInstance().initSdk(getInstance(), LiveUtil.getAvSdkId(), LiveUtil.getAvAccountType());//初始化
                ILiveSDK.getInstance().setChannelMode(CommonConstants.E_ChannelMode.E_ChannelIMSDK);
                ILiveSDK.getInstance().setCaptureMode(1);

                // The SDK is initialised first, then its log upload, beacon reports, crash reports
                // and logging are turned off.
                ILiveSDK.getInstance().uploadLog(null, 0, null);//禁用腾讯本身的一些上传sdk数据的手段
                TIMManager.getInstance().disableBeaconReport();
                TIMManager.getInstance().disableCrashReport();
                TIMManager.getInstance().setLogLevel(TIMLogLevel.OFF);

                //初始化音视频组件
                ILVLiveManager.getInstance().init(new ILVLiveConfig());
                //添加事件监听
                mLiveEventHandler = new LiveEventHandler();
                // The handler is kept in a field so screens can reach it through
                // getLiveEventHandler, and it is registered before iLiveLogin so login events
                // reach it.
                ILiveSDK.getInstance().addEventHandler(mLiveEventHandler);
                //iLive登录
                LiveRoomControl.getInstance().iLiveLogin();
            }
        }
    }


    //检测到模拟器时退出进程
    private void startUploadEmulatorInfo(boolean isEmulator) {
        if (isEmulator) {
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private ServiceConnection mEmulatorCheckConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null result means the binder could not be used, so the connection is released at
            // once.
            IEmulatorCheck emulatorCheck = IEmulatorCheck.Stub.asInterface(service);
            if (emulatorCheck == null) {
                unbind();
                return;
            }

            try {
                // Each path, including a failed remote call, unbinds, so the service is held only
                // for one check.
                startUploadEmulatorInfo(emulatorCheck.isEmulator());
                unbind();
            } catch (RemoteException e) {
                unbind();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            unbind();
        }

        private void unbind() {
            try {
                // Unbinding may run twice, once here and again on disconnect, and an unbind of a
                // connection that is no longer bound throws, so the exception is only logged.
                BullApplication.this.unbindService(mEmulatorCheckConnection);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    };
}
