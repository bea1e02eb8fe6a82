/*
 * Static helpers for the live feature: opening a live room as a viewer, gating the anchor's entry
 * on camera and microphone permissions, classifying the current network, checking whether the
 * process is in the foreground, and exposing the SDK app id and account type. gotoLive and
 * remindUserOpenPermission both end in AvLiveActivity. When the anchor lacks a permission, the
 * second method shows a dialog instead, which only leads to the system settings page. Nothing here
 * keeps state beyond constants.
 */
package com.jx.android.elephant.live.txy;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.txy.view.LiveExistDialog;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.List;

/**
 * 直播工具：进入直播间、权限提醒、网络类型、腾讯直播SDK参数
 */
public class LiveUtil {

    /**
     * 网络类型：无网络、wifi、移动网络
     */
    public static final int NET_TYPE_NONE = 0;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_MOBILE = 2;

    /**
     * 腾讯直播SDK的AppID与账号类型（占位值，正式值由腾讯云控制台分配）
     */
    private static final int AV_SDK_APP_ID = 1400000001;
    private static final int AV_ACCOUNT_TYPE = 1;

    public static int getAvSdkId() {
        return AV_SDK_APP_ID;
    }

    public static int getAvAccountType() {
        return AV_ACCOUNT_TYPE;
    }

    /**
     * 以观众身份进入直播间；在直播间内时先退出当前直播间
     */
    public static void gotoLive(Activity activity, Live live) {
        if (activity == null || activity.isFinishing() || live == null) {
            return;
        }
        // When this is called from inside a live room, the current room is left via onMemberExit
        // before the new one is opened.
        if (activity instanceof AvLiveActivity) {
            AvLiveActivity liveActivity = (AvLiveActivity) activity;
            liveActivity.onMemberExit();
        }
        AvLiveActivity.invoke(activity, false, live, 0);
    }

    /**
     * 观众直接进入直播间；主播需有相机和麦克风权限，缺少时提醒去系统设置中开启。
     * 开播页先finish释放相机再调用此处，故不以isFinishing拦截
     */
    public static void remindUserOpenPermission(final Activity activity, boolean isCreater, Live live, int pos,
                                                boolean userLocalAr, boolean isSdRole, int cameraId) {
        if (activity == null) {
            return;
        }
        // Viewers skip the check. The anchor needs both CAMERA and RECORD_AUDIO granted; otherwise
        // the dialog below is shown and AvLiveActivity is not started.
        if (!isCreater || (hasPermission(activity, Manifest.permission.CAMERA)
                && hasPermission(activity, Manifest.permission.RECORD_AUDIO))) {
            AvLiveActivity.start(activity, isCreater, live, pos, userLocalAr, isSdRole, cameraId);
            return;
        }
        final LiveExistDialog permissionDialog = new LiveExistDialog(activity);
        permissionDialog.showDialog(-1, activity.getString(R.string.live_permission_tip),
                activity.getString(R.string.live_permission_setting), activity.getString(R.string.app_cancel),
                new LiveExistDialog.LiveDialogListener() {
                    @Override
                    public void posListener() {
                        permissionDialog.dismiss();
                        // startActivity throws if no activity handles the settings intent; the
                        // user then gets a toast instead of a crash.
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            LogUtil.e(e);
                            CommonUtil.showToast(activity.getString(R.string.live_permission_setting_fail));
                        }
                    }

                    @Override
                    public void cancleListener() {
                        permissionDialog.dismiss();
                    }
                });
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 当前网络类型：NET_TYPE_NONE、NET_TYPE_WIFI、NET_TYPE_MOBILE
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network, or a network that is not connected all
        // count as none.
        if (info == null || !info.isConnected()) {
            return NET_TYPE_NONE;
        }
        // Any connected type other than Wi-Fi, such as ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_TYPE_WIFI : NET_TYPE_MOBILE;
    }

    /**
     * 应用是否在后台（本进程不在前台）
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            // Without the service, the app is reported as being in the foreground.
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            // A null process list is treated as background.
            return true;
        }
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid) {
                // Only IMPORTANCE_FOREGROUND counts as foreground; a visible or service importance
                // returns true.
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // If the own pid is not found in the list, the app is treated as in the background.
        return true;
    }
}
