/*
 * Keeps the room's current mic-seat state (OnLineMic) for an AvLiveActivity and turns seat changes
 * into role switches, mic toggles and prompts. Every server message handler and listener callback
 * first passes the new state through updateOnLineMicInfo, which refreshes the seat view. After
 * that, the handler acts only if the session user is the seat's single or old user. Switching to
 * the "watch" or "micro" role through ILiveRoomManager is asynchronous, and the mic is opened or
 * closed in its success callback. Dialogs and seat views are created on first use and then reused,
 * so their state lasts between calls.
 */
package com.jx.android.elephant.live.helper;

import android.media.AudioManager;
import android.view.View;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.dialog.CommonDialog;
import com.jx.android.elephant.live.dialog.CommonGrapDialog;
import com.jx.android.elephant.live.liveinterface.OnLineMicListener;
import com.jx.android.elephant.live.model.OnLineMic;
import com.jx.android.elephant.live.model.SeatMember;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.view.OnLineSeatMemberView;
import com.jx.android.elephant.live.txy.view.OnMicSeatMemberActionView;
import com.jx.android.elephant.live.txy.view.OnMicSeatOrderView;
import com.jx.android.elephant.live.txy.view.OnMicSeatSettingView;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveOnMicHelper implements OnLineMicListener {

    private AvLiveActivity mAvLiveActivity;
    /**
     * Latest seat state. It is null until the first update, and the action methods check for that
     * before use.
     */
    private OnLineMic mOnLineMic;
    private OnLineSeatMemberView mOnMicSeatMemberView;
    private OnMicSeatSettingView mOnMicSeatSettingView;
    private OnMicSeatMemberActionView mOnMicSeatMemberActionView;
    private OnMicSeatOrderView mOnMicSeatOrderView;
    private CommonGrapDialog commonGrapDialog;
    /**
     * Local flag read by isMicOpen. openMic and closeMic set it even when closeMic leaves the
     * device mic on.
     */
    private boolean isMicOpen;
    private CommonDialog mForceOffMicDialog;
    private CommonDialog mAnchorForbidDialog;

    public LiveOnMicHelper(AvLiveActivity avLiveActivity) {
        mAvLiveActivity = avLiveActivity;
    }


    public void setOnLineSeatView(OnLineSeatMemberView memberView) {
        mOnMicSeatMemberView = memberView;
    }

    public OnLineMic getOnLineMic() {
        return mOnLineMic;
    }


    /**
     * The mic changes only when isRoomOnmicUpdate is true. Then a session user in the single seat
     * moves to the micro role if isSpeak, and otherwise the mic is closed. Every handler in this
     * class passes false, so for them the state is only stored and shown. When true, onLineMic
     * must be non-null, since single is read from it.
     */
    public void updateOnLineMicInfo(OnLineMic onLineMic, boolean isRoomOnmicUpdate) {
        mOnLineMic = onLineMic;
        if (mOnMicSeatMemberView != null) {
            mOnMicSeatMemberView.onLineMicUpdate(mOnLineMic);
        }
        if (isRoomOnmicUpdate && mOnLineMic.single != null
                && Session.getInstance().isCurrentUser(mOnLineMic.single.uid)) {
            if (mOnLineMic.single.isSpeak) {
                changeUserRole(mOnLineMic.single, true, "micro");
            } else {
                closeMic();
            }
        }
    }


    /**
     * Opens the order view for the single seat, or shows a toast when no seat state is known yet.
     */
    public void doActionOnMic() {
        if (mOnLineMic == null) {
            CommonUtil.showToast("暂无坐席信息,请稍后");
            return;
        }
        if (mOnLineMic.single == null) {
            CommonUtil.showToast("暂无坐席信息,请稍后");
            return;
        }

        showOrderMicView(mOnLineMic.single);
    }

    /**
     * The dialog is reused, its listener is replaced on each call, and a null or empty msg falls
     * back to the default text.
     */
    public void doActionForbidMic(String msg) {// 主持人禁言
        if (mAnchorForbidDialog == null) {
            mAnchorForbidDialog = new CommonDialog(mAvLiveActivity);
        }
        mAnchorForbidDialog.setMessage(StringUtil.isNull(msg) ? "您已被禁言" : msg);
        mAnchorForbidDialog.setPositiveListener("确定", v -> {
            if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                mAnchorForbidDialog.dismiss();
            }
        });
        mAnchorForbidDialog.showDialog();
    }


    /**
     * Same checks as doActionOnMic, but it opens the grab dialog with the given message.
     */
    public void doActionGrapMic(String message) {
        if (mOnLineMic == null) {
            CommonUtil.showToast("暂无坐席信息,请稍后再试");
            return;
        }
        if (mOnLineMic.single == null) {
            CommonUtil.showToast("暂无坐席信息,请稍后再试");
            return;
        }
        showGrapMicView(message, mOnLineMic.single);
    }

    public void showSettingView() {
        if (mOnMicSeatSettingView == null) {
            mOnMicSeatSettingView = new OnMicSeatSettingView(mAvLiveActivity);
        }
        mOnMicSeatSettingView.loadSettingData();
    }


    public void showMemberInfoView(SeatMember mSeatMember) {
        if (mOnMicSeatMemberActionView == null) {
            mOnMicSeatMemberActionView = new OnMicSeatMemberActionView(mAvLiveActivity);
        }
        // Loading is skipped when the view reports isLoadData.
        if (!mOnMicSeatMemberActionView.isLoadData()) {
            mOnMicSeatMemberActionView.loadSeatMicData(mSeatMember, mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid);
        }
    }

    public void showOrderMicView(SeatMember mSeatMember) {
        if (mOnMicSeatOrderView == null) {
            mOnMicSeatOrderView = new OnMicSeatOrderView(mAvLiveActivity);
        }
        mOnMicSeatOrderView.setOrdeView(mSeatMember);
        mOnMicSeatOrderView.showView();
    }


    /**
     * The grab dialog is created once and reset on each show through setSeatMember, which fills in
     * the minimum bid.
     */
    public void showGrapMicView(String message, SeatMember mSeatMember) {
        if (commonGrapDialog == null) {
            commonGrapDialog = new CommonGrapDialog(mAvLiveActivity);
        }
        commonGrapDialog.setMessage(message);
        commonGrapDialog.setSeatMember(mSeatMember);
        commonGrapDialog.showDialog();
    }

    public SeatMember getSeatMember() {
        if (mOnLineMic == null) {
            return null;
        }
        return mOnLineMic.single;
    }


    /**
     * The callback captures seatMember and isAutoRole. The mic opens only when isAutoRole is true
     * and the member is speaking. Every other success, including the null member used for the
     * watch role, closes it, and errors are only logged.
     */
    private void changeUserRole(SeatMember seatMember, boolean isAutoRole, String role) {
        ILiveRoomManager.getInstance().changeRole(role, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (isAutoRole && seatMember != null && seatMember.isSpeak) {
                    openMic();
                } else {
                    closeMic();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogUtil.d("------------update mic i = " + errCode);
            }
        });
    }


    @Override
    public boolean openMic() {
        isMicOpen = true;
        ILiveRoomManager.getInstance().enableMic(true);
        // Always returns false; the return value carries no result.
        return false;
    }


    @Override
    public boolean closeMic() {
        isMicOpen = false;
        // The device mic is turned off for everyone except a user marked as the live creator,
        // while the flag is cleared in all cases.
        if (mAvLiveActivity == null || mAvLiveActivity.getUserInfo() == null || !mAvLiveActivity.getUserInfo().isLiveCreater) {
            ILiveRoomManager.getInstance().enableMic(false);
        }
        return false;
    }


    public boolean isMicOpen() {
        return isMicOpen;
    }


    /**
     * Returns the seat only when the single seat belongs to the session user, otherwise null.
     */
    private SeatMember getCurrentSeatMember() {
        if (mOnLineMic != null && mOnLineMic.single != null && Session.getInstance().isCurrentUser(mOnLineMic.single.uid)) {
            return mOnLineMic.single;
        }
        return null;
    }


    private void forceOffMicAction(OnLineMic mOnLineMic) {
        if (mForceOffMicDialog == null) {
            mForceOffMicDialog = new CommonDialog(mAvLiveActivity);
        }
        // Shows the old user's message if present, else a default forced-off text.
        mForceOffMicDialog.setMessage(StringUtil.isNull(mOnLineMic.oldUserMsg) ? "由于发言违规，被强制下麦" : mOnLineMic.oldUserMsg);
        mForceOffMicDialog.setPositiveListener("确定", view -> {
            if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                mForceOffMicDialog.dismiss();
            }
        });
        mForceOffMicDialog.showDialog();

    }

    /**
     * Stores the new state. If the session user is the one removed, it switches to the watch role,
     * whose callback closes the mic, and shows the forced-off notice.
     */
    public void forceOffMicByMsg(OnLineMic onLineMic) {
        if (onLineMic == null) {
            return;
        }
        updateOnLineMicInfo(onLineMic, false);
        if (onLineMic.oldUser != null && Session.getInstance().isCurrentUser(onLineMic.oldUser.uid)) {
            changeUserRole(null, false, "watch");
            forceOffMicAction(onLineMic);
        }
    }

    public void forbidMicByMsg(OnLineMic onLineMic) {
        if (onLineMic == null) {
            return;
        }
        updateOnLineMicInfo(onLineMic, false);
        if (onLineMic.oldUser != null && Session.getInstance().isCurrentUser(onLineMic.oldUser.uid)) {
            // The session user must also still hold the single seat, or nothing more happens. A
            // ban by the anchor shows the ban notice, and any other case opens the grab dialog
            // with the message.
            if (getCurrentSeatMember() == null) {
                return;
            }
            closeMic();
            if (onLineMic.isBannedByAnchor) {
                doActionForbidMic(onLineMic.oldUserMsg);
            } else {
                doActionGrapMic(onLineMic.oldUserMsg);
            }
        }
    }

    public void unBanMicByMsg(OnLineMic onLineMic) {
        if (onLineMic == null) {
            return;
        }
        updateOnLineMicInfo(onLineMic, false);
        // Checks single rather than oldUser, so the mic reopens only for the member who holds the
        // seat now.
        if (onLineMic.single != null && Session.getInstance().isCurrentUser(onLineMic.single.uid)) {
            if (getCurrentSeatMember() == null) {
                return;
            }
            openMic();
        }
    }

    public void grapMicByMsg(OnLineMic onLineMic) {
        if (onLineMic == null) {
            return;
        }
        updateOnLineMicInfo(onLineMic, false);
        if (onLineMic.oldUser != null && Session.getInstance().isCurrentUser(onLineMic.oldUser.uid)) {
            // When another user takes the seat, this switches to watch, hides any member action
            // view and opens the grab dialog so the user can bid again.
            changeUserRole(null, false, "watch");
            if (mOnMicSeatMemberActionView != null) {
                mOnMicSeatMemberActionView.hideView();
            }
            doActionGrapMic(onLineMic.oldUserMsg);
        }
    }

    /**
     * The success callbacks store the state and open the mic directly, with no role change; the
     * fail and ban callbacks do nothing.
     */
    @Override
    public void onLineMicSuccess(OnLineMic onLineMic) {
        if (onLineMic == null) {
            return;
        }
        updateOnLineMicInfo(onLineMic, false);
        openMic();
    }

    @Override
    public void onLineMicFail(String msg) {
    }

    @Override
    public void offLineMicSuccess(OnLineMic onLineMic) {
        if (onLineMic != null) {
            updateOnLineMicInfo(onLineMic, false);
        }
        // closeMic runs even when the state passed in is null.
        closeMic();
    }

    @Override
    public void offLineMicFail(String msg) {
    }

    @Override
    public void grapMicSuccess(OnLineMic onLineMic) {
        if (onLineMic == null) {
            return;
        }
        updateOnLineMicInfo(onLineMic, false);
        openMic();
    }

    @Override
    public void grapMicFail(String msg) {
    }

    @Override
    public void banMicSuccess(OnLineMic onLineMic) {
    }

    @Override
    public void unBanMicSuccess(OnLineMic onLineMic) {
    }

    @Override
    public void onLineMicUpdate(OnLineMic onLineMic) {
        if (onLineMic == null) {
            return;
        }
        updateOnLineMicInfo(onLineMic, false);
    }


    /**
     * Shows a hint dialog when no wired headset is detected, building a new dialog on each call.
     * Any exception, such as a missing audio service, is logged and ignored.
     */
    public void checkWiredHead() {

        // 未插耳机时提示佩戴耳机
        try {
            AudioManager localAudioManager = (AudioManager)
                    BullApplication.getInstance().getSystemService("audio");

            if (!localAudioManager.isWiredHeadsetOn() && !mAvLiveActivity.isFinishing()) {
                CommonDialog dialog = new CommonDialog(mAvLiveActivity);
                dialog.setMessage("带上耳机连麦效果更佳哦~");
                dialog.setPositiveListener("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.showDialog();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
