/*
 * Shows the action panel for a mic-seat member and carries out the chosen action. loadSeatMicData
 * picks one of four modes. It does this locally when the member is the signed-in user, and
 * otherwise from the server's showType. showViewByType then labels the three buttons for that mode
 * and shows the panel. The button handlers branch on the stored mShowType to take the seat, ban or
 * unban, follow, open a profile, toggle speaking, or leave the mic. The view passes itself as
 * listener to the off-mic and ban tasks and forwards their results to the shared LiveOnMicHelper.
 */
package com.jx.android.elephant.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.android.elephant.R;
import com.jx.android.elephant.components.UserFollower;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.OnLineSeatActionContent;
import com.jx.android.elephant.live.helper.LiveOnMicHelper;
import com.jx.android.elephant.live.liveinterface.OnLineMicListener;
import com.jx.android.elephant.live.model.OnLineMic;
import com.jx.android.elephant.live.model.SeatMember;
import com.jx.android.elephant.live.txy.task.ForbidSeatMemberTask;
import com.jx.android.elephant.live.txy.task.UnForbidSeatMemberTask;
import com.jx.android.elephant.live.txy.task.UserOffMicTask;
import com.jx.android.elephant.live.txy.task.UserSpeakTask;
import com.jx.android.elephant.ui.UserInfoActivity;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import android.support.annotation.NonNull;
import unnamed.RequestError;

public class OnMicSeatMemberActionView extends AbsBaseLiveView implements
        View.OnClickListener,OnLineMicListener {
    private TextView mUserNameTv;
    private TextView mCurrentPriceTv;
    private CircleImageView mUserIv;

    private TextView mFirstTv;
    private TextView mSecondTv;
    private TextView mThirdTv;

    private LiveOnMicHelper mLiveOnLineHelper;
    /**
     * The loaders set mSeatMember and mShowType, and every button handler reads them. Buttons
     * therefore always act on the most recently loaded member and mode.
     */
    private SeatMember mSeatMember;
    private String mShowType;
    private boolean isLoadData;

    public OnMicSeatMemberActionView(Context context) {
        super(context);
        // mAvLiveActivity is inherited and used right after super(), so the base constructor must
        // already have set it.
        inflate(mAvLiveActivity, R.layout.layer_live_on_line_member_action, this);
        mUserNameTv = (TextView) this.findViewById(R.id.tv_user_nickname);
        mUserIv = (CircleImageView) this.findViewById(R.id.iv_user_pic);
        mCurrentPriceTv = (TextView) this.findViewById(R.id.tv_current_price);

        mFirstTv = (TextView) this.findViewById(R.id.tv_first);
        mSecondTv = (TextView) this.findViewById(R.id.tv_second);
        mThirdTv = (TextView) this.findViewById(R.id.tv_third);

        mLiveOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();
        // Listening on the view itself lets a tap outside the three buttons dismiss the panel (see
        // onClick).
        this.setOnClickListener(this);
        mFirstTv.setOnClickListener(this);
        mSecondTv.setOnClickListener(this);
        mThirdTv.setOnClickListener(this);
    }

    public OnMicSeatMemberActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(mAvLiveActivity, R.layout.layer_live_on_line_member_action, this);
        mUserNameTv = (TextView) this.findViewById(R.id.tv_user_nickname);
        mUserIv = (CircleImageView) this.findViewById(R.id.iv_user_pic);
        mCurrentPriceTv = (TextView) this.findViewById(R.id.tv_current_price);

        mFirstTv = (TextView) this.findViewById(R.id.tv_first);
        mSecondTv = (TextView) this.findViewById(R.id.tv_second);
        mThirdTv = (TextView) this.findViewById(R.id.tv_third);

        mLiveOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();
        this.setOnClickListener(this);
        mFirstTv.setOnClickListener(this);
        mSecondTv.setOnClickListener(this);
        mThirdTv.setOnClickListener(this);
    }

    public OnMicSeatMemberActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(mAvLiveActivity, R.layout.layer_live_on_line_member_action, this);
        mUserNameTv = (TextView) this.findViewById(R.id.tv_user_nickname);
        mUserIv = (CircleImageView) this.findViewById(R.id.iv_user_pic);
        mCurrentPriceTv = (TextView) this.findViewById(R.id.tv_current_price);

        mFirstTv = (TextView) this.findViewById(R.id.tv_first);
        mSecondTv = (TextView) this.findViewById(R.id.tv_second);
        mThirdTv = (TextView) this.findViewById(R.id.tv_third);

        mLiveOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();
        this.setOnClickListener(this);
        mFirstTv.setOnClickListener(this);
        mSecondTv.setOnClickListener(this);
        mThirdTv.setOnClickListener(this);
    }

    /**
     * This is true from the request's onPreExecute until success, error or auth failure, and false
     * otherwise.
     */
    public boolean isLoadData() {
        return isLoadData;
    }

    public void loadSeatMicData(final SeatMember seatMember, final String lsid) {
        // A null member or empty lsid returns early, keeping the previous member and mode.
        if (seatMember == null || StringUtil.isNull(lsid)) {
            return;
        }
        mSeatMember = seatMember ;

        // When the member is the signed-in user, the panel opens straight in "offMic" mode with no
        // network request.
        if (StringUtil.isNotNull(mSeatMember.uid) && Session.getInstance().isCurrentUser(mSeatMember.uid)) {
            showViewByType("offMic");
            return ;
        }
        new GsonRequestWrapper<OnLineSeatActionContent>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoadData = true;
            }

            @Override
            protected String generalUrl() {
                ParamBuilder params = new ParamBuilder();
                params.append("lsid", lsid);
                return WaquAPI.getInstance().parseGetUrl(params.getParamList(),
                        WaquAPI.getInstance().GET_MIC_INFO_URL);
            }

            @Override
            protected void onAuthFailure(int authCode) {
                isLoadData = false;
            }

            @Override
            protected void onError(int errorCode, RequestError exception) {
                isLoadData = false;
            }

            @Override
            protected void onSuccess(OnLineSeatActionContent content) {
                // The flag is cleared on every outcome. A null or unsuccessful response leaves the
                // panel hidden and the mode unchanged.
                isLoadData = false;
                if (content == null || !content.success) {
                    return;
                }
                if (content.info != null) {
                    // Only the follow state comes from the response. Name, avatar and price still
                    // come from the SeatMember passed in.
                    mSeatMember.isFocus = content.info.isFocus;
                }
                // A showType outside the four known modes is stored in mShowType, but showView is
                // never called.
                showViewByType(content.showType);
            }
        }.start(OnLineSeatActionContent.class);
    }

    private void showViewByType(String showType) {
        mShowType = showType;
        ImageLoaderUtil.loadImage(mSeatMember.picAddress, mUserIv);
        mUserNameTv.setText(mSeatMember.nickName);
        // For example, a currentWadiamond of 50 reads "当前出价50象素".
        mCurrentPriceTv.setText(String.format("当前出价%1$s象素", mSeatMember.currentWadiamond));

        // The first button and its divider are reset to visible on every call, because "offMic"
        // hides them and the view is reused.
        mFirstTv.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_first_divider).setVisibility(View.VISIBLE);

        if ("offMic".equals(mShowType)) {
            mFirstTv.setVisibility(View.GONE);
            findViewById(R.id.tv_first_divider).setVisibility(View.GONE);
            mSecondTv.setText(mSeatMember.isSpeak ? "关闭发言" : "发言");
            mThirdTv.setText("下麦");
            showView();
        } else if ("onMic".equals(mShowType)) {
            mFirstTv.setText("抢位");
            mSecondTv.setText(mSeatMember.isFocus ? "取消关注" : "关注");
            mThirdTv.setText("主页");
            showView();
        } else if ("ban".equals(mShowType)) {
            mFirstTv.setText("禁麦");
            mSecondTv.setText(mSeatMember.isFocus ? "取消关注" : "关注");
            mThirdTv.setText("主页");
            showView();
        } else if ("unban".equals(mShowType)) {
            mFirstTv.setText("解除禁麦");
            mSecondTv.setText(mSeatMember.isFocus ? "取消关注" : "关注");
            mThirdTv.setText("主页");
            showView();
        }
    }

    private void offMic() {
        if (!NetworkUtil.isConnected(mAvLiveActivity)) {
            CommonUtil.showToast(mAvLiveActivity, mAvLiveActivity.getString(R.string.no_net_error),
                    Toast.LENGTH_SHORT);
        } else {
            // Without a live object, lsid falls back to an empty string. The task gets this view
            // as its listener, so its outcome arrives in offLineMicSuccess or offLineMicFail.
            String lsid = mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid;
            final UserOffMicTask offMicTask = new UserOffMicTask(
                    lsid, mLiveOnLineHelper == null ? null : mLiveOnLineHelper.getOnLineMic(), this);
            offMicTask.doActionOffMic();
        }
    }

    private void activeOnMic() {
        if (mLiveOnLineHelper != null) {
            mLiveOnLineHelper.doActionOnMic();
        }
    }

    private void banMicUser() {
        if (mSeatMember != null) {
            String lsid = mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid;
            // This toggles the current forbid state: a forbidden member gets the unforbid task and
            // any other member gets the forbid task. Both tasks receive this view as listener.
            if (mSeatMember.isForbid) {
                UnForbidSeatMemberTask forbidTask = new UnForbidSeatMemberTask(lsid,
                        mSeatMember.uid, this);
                forbidTask.unForbidSeatMember();
            } else {
                ForbidSeatMemberTask forbidTask = new ForbidSeatMemberTask(lsid,
                        mSeatMember.uid, this);
                forbidTask.forbidSeatMember();
            }
        }
    }

    private void attendUser() {
        if(mSeatMember != null) {
            // Only the uid and the current isFocus are passed on. Unlike the first and third
            // buttons, this action closes the panel only when the follow callback fires.
            UserInfo userInfo = new UserInfo();
            userInfo.uid = mSeatMember.uid ;
            userInfo.isFocus = mSeatMember.isFocus ;

            UserFollower.INSTANCE.doFollowAction(userInfo, true, mAvLiveActivity.getRefer() + "_mp",
                    new UserFollower.OnFollowListener() {
                        @Override
                        public void onFollowed(@NonNull UserInfo user, boolean status) {
                            hideView();
                        }
                    });
        }
    }

    private void doFirstViewAction() {
        if (mLiveOnLineHelper != null) {
            // In "offMic" mode the first button is hidden, so this branch only closes the panel.
            // The hideView below closes it in every mode after the action starts.
            if ("offMic".equals(mShowType)) {
                hideView();
            } else if ("onMic".equals(mShowType)) {
                activeOnMic();
            } else {
                banMicUser();
            }
            hideView();
        }
    }

    /**
     * 第二个按钮的操作动作
     */
    private void doSecondViewAction() {
        if (mLiveOnLineHelper != null) {
            // In "offMic" mode the second button toggles speaking. In every other mode it toggles
            // follow.
            if ("offMic".equals(mShowType)) {
                switchMic();
            } else {
                attendUser();
            }
        }
    }

    private void doThirdViewAction() {
        if (mLiveOnLineHelper != null) {
            if ("offMic".equals(mShowType)) {
                offMic();
            } else {
                // Outside "offMic" mode, the third button opens the member's profile with a
                // UserInfo that carries only the uid.
                UserInfo userInfo = new UserInfo();
                userInfo.uid = mSeatMember.uid ;
                UserInfoActivity.invoke(mAvLiveActivity, userInfo, mAvLiveActivity.getRefer());
            }
            hideView();
        }
    }

    private void switchMic() {
        if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()
                || mLiveOnLineHelper == null) {
            return;
        }
        if (mAvLiveActivity.isForbidden(true)) {
            return;
        }

        // With no loaded member, a prompt to take the seat is shown instead of toggling.
        if (mSeatMember == null) {
            CommonUtil.showToast("马上抢连麦坐席,就可以和主播语音交流啦!");
            return;
        }

        if (mSeatMember.isForbid) {
            CommonUtil.showToast("您已被禁麦，无法发言");
            return;
        }

        // The toggle follows the helper's real mic state, not mSeatMember.isSpeak. For example, an
        // open mic is closed, isSpeak becomes false, and the label reads "发言".
        if (mLiveOnLineHelper.isMicOpen()) {
            mLiveOnLineHelper.closeMic();
            mSeatMember.isSpeak = false;
        } else {
            mSeatMember.isSpeak = true;
            mLiveOnLineHelper.openMic();
        }

        mSecondTv.setText(mSeatMember.isSpeak ? "关闭发言" : "发言");
        // The speaking state is sent to the server only when a live object exists. The helper is
        // then given its own current OnLineMic so the seat views redraw their ripple.
        if (mAvLiveActivity.getLive() != null) {
            UserSpeakTask userSpeakTask = new UserSpeakTask(mAvLiveActivity.getLive().lsid, mSeatMember.isSpeak);
            userSpeakTask.recordSpeaking();
        }
        mLiveOnLineHelper.onLineMicUpdate(mLiveOnLineHelper.getOnLineMic());
    }

    @Override
    public void onClick(View v) {
        if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
            return;
        }
        // Each button handler does nothing when the helper is null.
        if (v == mFirstTv) {
            doFirstViewAction();
        } else if (v == mSecondTv) {
            doSecondViewAction();
        } else if (v == mThirdTv) {
            doThirdViewAction();
        } else if (v == this) {
            this.hideView();
        }
    }

    /**
     * This panel leaves the connect, grab and update callbacks empty; it only reacts to off-mic
     * and ban results.
     */
    @Override
    public void onLineMicSuccess(OnLineMic onLineMic) {

    }

    @Override
    public void onLineMicFail(String errMsg) {

    }

    @Override
    public void offLineMicSuccess(OnLineMic onLineMic) {
        // The success toast appears only when a helper exists. The failure path below always shows
        // a toast.
        if (mLiveOnLineHelper != null) {
            mLiveOnLineHelper.offLineMicSuccess(onLineMic);
            CommonUtil.showToast(mAvLiveActivity, "下麦成功", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void offLineMicFail(String errMsg) {
        if (mLiveOnLineHelper != null) {
            mLiveOnLineHelper.offLineMicFail(errMsg);
        }

        // An empty error message is replaced with a default retry text.
        if (StringUtil.isNull(errMsg)) {
            errMsg = "下麦失败，请重试";
        }
        CommonUtil.showToast(mAvLiveActivity, errMsg, Toast.LENGTH_SHORT);
    }

    @Override
    public void grapMicSuccess(OnLineMic onLineMic) {

    }

    @Override
    public void grapMicFail(String errMsg) {

    }

    @Override
    public void onLineMicUpdate(OnLineMic onLineMic) {

    }

    @Override
    public boolean openMic() {
        // Both openMic and closeMic return false without touching the microphone. Mic switching
        // goes through mLiveOnLineHelper in switchMic.
        return false;
    }

    @Override
    public boolean closeMic() {
        return false;
    }

    @Override
    public void banMicSuccess(OnLineMic onLineMic) {
        // A null snapshot is dropped. Otherwise the helper receives the new mic state.
        if (null != onLineMic && mLiveOnLineHelper != null) {
            // 通知禁麦
            mLiveOnLineHelper.banMicSuccess(onLineMic);
        }
    }

    @Override
    public void unBanMicSuccess(OnLineMic onLineMic) {
        // The unban result also goes to the helper's banMicSuccess, with the same null check.
        if (null != onLineMic && mLiveOnLineHelper != null) {
            mLiveOnLineHelper.banMicSuccess(onLineMic);
        }
    }

}
