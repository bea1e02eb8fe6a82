/*
 * A user card for a live room: showView(anchorId, live) records the tapped user and the room,
 * slides the card in and requests that user's profile through LiveAnchorInfoTask, and a successful
 * reply fills mAnchor and the views. mAnchor, mLive and mAnchorId are shared state read by every
 * action: follow, open home page, report, kick and silence. Which actions appear depends on
 * whether the signed-in user is the room creator. Load failures are retried through the
 * LoadStatusView callbacks. Reports run in a static request class that reaches back to the view
 * only through a weak reference.
 */
package com.jx.android.elephant.live.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.UserFollower;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.LiveUserInfoContent;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.task.LiveAnchorInfoTask;
import com.jx.android.elephant.live.txy.view.AbsBaseLiveView;
import com.jx.android.elephant.live.txy.view.KickMemberDialog;
import com.jx.android.elephant.ui.UserInfoActivity;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import unnamed.RequestError;

/**
 * Listens to its own child controls and to retry events from its load status view, so all user
 * actions and retries arrive at this one object.
 */
public class LiveAnchorView extends AbsBaseLiveView implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

    private CircleImageView mUserPicIv;
    private TextView mUserNameTv;
    private TextView mUserIdTv;
    private TextView mAttentionCountTv;
    private TextView mFansCountTv;
    private TextView mUserLocationTv;
    private TextView mAttentionActionTv;
    private TextView mForbidSpeakingTv;
    private TextView mkickMemberTv;
    private TextView mReportMemberTv;
    private TextView mUserHomePageTV;
    private LoadStatusView mLoadStatusView;
    private LinearLayout mAnchorInfoLayout;
    private RelativeLayout mForbidMemberRl;
    private RelativeLayout mViewInfoRl;

    /**
     * The host activity; each constructor casts the context to AvLiveActivity, so inflating this
     * view under any other context throws ClassCastException.
     */
    private AvLiveActivity mActivity;
    private Live mLive;
    /**
     * Id of the user currently shown; load callbacks compare against it to drop replies for an
     * earlier user.
     */
    private String mAnchorId;
    /**
     * Null until a load succeeds and reset to null on each showView, so actions that guard on it
     * stay inert while a new profile loads.
     */
    private Anchor mAnchor;
    /**
     * Source tag handed to the follow action so it can tell this card apart from other callers.
     */
    private String mRefer = "live_user_card";

    /**
     * Created on first kick and reused afterwards; the target is reset on it before every show.
     */
    private KickMemberDialog mKickDialog;
    private Animation mFromBottomAnimator;

    /**
     * All three constructors run the same inflate, lookup and listener setup, so a change to one
     * must be copied to the other two.
     */
    public LiveAnchorView(Context context) {
        super(context);
        mActivity = (AvLiveActivity) getContext();
        inflate(getContext(), R.layout.include_live_anchor_view, this);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
        mUserIdTv = (TextView) findViewById(R.id.tv_huoniu_id);
        mForbidSpeakingTv = (TextView) findViewById(R.id.tv_forbid_speaking);
        mkickMemberTv = (TextView) findViewById(R.id.tv_kick_member);
        mReportMemberTv = (TextView) findViewById(R.id.tv_report_member);
        mAttentionCountTv = (TextView) findViewById(R.id.tv_attention_count);
        mUserLocationTv = (TextView) findViewById(R.id.tv_user_location);
        mFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
        mAttentionActionTv = (TextView) findViewById(R.id.tv_action_attention);
        mUserHomePageTV = (TextView) findViewById(R.id.tv_user_home);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mAnchorInfoLayout = (LinearLayout) findViewById(R.id.ll_anchor_view);
        mForbidMemberRl = (RelativeLayout) findViewById(R.id.rl_forbid_member);
        mViewInfoRl = (RelativeLayout) findViewById(R.id.rl_view_info);
        // The load status view gets a transparent background color.
        mLoadStatusView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        mFromBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom);
        registerListener();
    }

    public LiveAnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (AvLiveActivity) getContext();
        inflate(getContext(), R.layout.include_live_anchor_view, this);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
        mUserIdTv = (TextView) findViewById(R.id.tv_huoniu_id);
        mForbidSpeakingTv = (TextView) findViewById(R.id.tv_forbid_speaking);
        mkickMemberTv = (TextView) findViewById(R.id.tv_kick_member);
        mReportMemberTv = (TextView) findViewById(R.id.tv_report_member);
        mAttentionCountTv = (TextView) findViewById(R.id.tv_attention_count);
        mUserLocationTv = (TextView) findViewById(R.id.tv_user_location);
        mFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
        mAttentionActionTv = (TextView) findViewById(R.id.tv_action_attention);
        mUserHomePageTV = (TextView) findViewById(R.id.tv_user_home);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mAnchorInfoLayout = (LinearLayout) findViewById(R.id.ll_anchor_view);
        mForbidMemberRl = (RelativeLayout) findViewById(R.id.rl_forbid_member);
        mViewInfoRl = (RelativeLayout) findViewById(R.id.rl_view_info);
        mLoadStatusView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        mFromBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom);
        registerListener();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveAnchorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = (AvLiveActivity) getContext();
        inflate(getContext(), R.layout.include_live_anchor_view, this);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
        mUserIdTv = (TextView) findViewById(R.id.tv_huoniu_id);
        mForbidSpeakingTv = (TextView) findViewById(R.id.tv_forbid_speaking);
        mkickMemberTv = (TextView) findViewById(R.id.tv_kick_member);
        mReportMemberTv = (TextView) findViewById(R.id.tv_report_member);
        mAttentionCountTv = (TextView) findViewById(R.id.tv_attention_count);
        mUserLocationTv = (TextView) findViewById(R.id.tv_user_location);
        mFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
        mAttentionActionTv = (TextView) findViewById(R.id.tv_action_attention);
        mUserHomePageTV = (TextView) findViewById(R.id.tv_user_home);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mAnchorInfoLayout = (LinearLayout) findViewById(R.id.ll_anchor_view);
        mForbidMemberRl = (RelativeLayout) findViewById(R.id.rl_forbid_member);
        mViewInfoRl = (RelativeLayout) findViewById(R.id.rl_view_info);
        mLoadStatusView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        mFromBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom);
        registerListener();
    }

    /**
     * The card itself is a click target, so a tap that no child control consumes reaches onClick
     * with v == this and hides the card.
     */
    private void registerListener() {
        this.setOnClickListener(this);
        mkickMemberTv.setOnClickListener(this);
        mReportMemberTv.setOnClickListener(this);
        mUserHomePageTV.setOnClickListener(this);
        mForbidSpeakingTv.setOnClickListener(this);
        mAttentionActionTv.setOnClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);
    }

    /**
     * Fields must be set before loadAnchorData, which captures mAnchorId for its stale-reply
     * check; clearing mAnchor keeps the previous user's data from driving kick, follow or focus
     * updates.
     */
    public void showView(String anchorId, Live live) {
        this.mAnchorId = anchorId;
        this.mLive = live;
        this.mAnchor = null;
        showView();
        loadAnchorData();
    }

    /**
     * Replays the slide-in animation on the info block every time the card is shown.
     */
    @Override
    public void showView() {
        super.showView();
        mViewInfoRl.startAnimation(mFromBottomAnimator);
    }

    /**
     * With no anchor the info block is INVISIBLE rather than GONE, so it keeps its space.
     * Otherwise the fields are filled and the action set is picked by role: a room creator sees
     * kick and silence, and everyone else, including the case where no user is signed in, sees
     * report and home page plus the divider.
     */
    private void setAnchorValue() {
        if (mAnchor == null) {
            mAnchorInfoLayout.setVisibility(View.INVISIBLE);
        } else {
            mAnchorInfoLayout.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(mAnchor.picAddress, mUserPicIv);
            mUserNameTv.setText(mAnchor.nickName);
            mUserIdTv.setText(String.format(BullApplication.getInstance().getString(R.string.user_room_id), mAnchor.roomId));
            mAttentionCountTv.setText(String.format(BullApplication.getInstance().getString(R.string.user_pre_like_count), mAnchor.focusCount));
            mFansCountTv.setText(String.format(BullApplication.getInstance().getString(R.string.user_pre_fans_count), mAnchor.fansCount));
            // When the city is empty a fixed placeholder text is shown instead.
            mUserLocationTv.setText(StringUtil.isNotNull(mAnchor.city) ? mAnchor.city : "火星");
            mForbidMemberRl.setVisibility(VISIBLE);

            if (Session.getInstance().getCurUserInfo() != null && Session.getInstance().getCurUserInfo().isLiveCreater) {
                mReportMemberTv.setVisibility(GONE);
                mkickMemberTv.setVisibility(VISIBLE);
                mForbidSpeakingTv.setVisibility(VISIBLE);
                mUserHomePageTV.setVisibility(GONE);
                findViewById(R.id.tv_divider).setVisibility(GONE);
            } else {
                mReportMemberTv.setVisibility(VISIBLE);
                mkickMemberTv.setVisibility(GONE);
                mForbidSpeakingTv.setVisibility(GONE);
                mUserHomePageTV.setVisibility(VISIBLE);
                findViewById(R.id.tv_divider).setVisibility(VISIBLE);
            }

            updateAttentionAction();
        }
    }

    /**
     * Applies a follow-state change made elsewhere only when it targets the user on screen. For
     * example, an update for uid "a" while "b" is shown is ignored, and so is an update with a
     * null or empty uid or one that arrives before any profile has loaded.
     */
    public void updateAnchorFocus(Anchor anchor) {
        if (anchor != null
                && mAnchor != null
                && !StringUtil.isNull(anchor.uid)
                && anchor.uid.equals(mAnchor.uid)) {
            mAnchor.isFocus = anchor.isFocus;
            updateAttentionAction();
        }
    }

    /**
     * Followed users get the unfollow label in white; others get the follow label in red. Nothing
     * changes while mAnchor is null.
     */
    private void updateAttentionAction() {
        if (mAnchor != null) {
            if (mAnchor.isFocus) {
                mAttentionActionTv.setText(BullApplication.getInstance().getString(R.string.me_un_follow));
                mAttentionActionTv.setTextColor(getContext().getResources().getColor(R.color.white));
            } else {
                mAttentionActionTv.setText(BullApplication.getInstance().getString(R.string.tab_attention));
                mAttentionActionTv.setTextColor(getContext().getResources().getColor(R.color.red_normal));
            }
        }
    }

    /**
     * Needs both a loaded profile and a live room, because the dialog is given the room's lsid
     * along with the anchor.
     */
    private void kickMember() {
        if (mAnchor == null || mLive == null) {
            return;
        }
        if (mKickDialog == null) {
            mKickDialog = new KickMemberDialog(getContext());
        }
        mKickDialog.setAnchor(mAnchor, mLive.lsid);
        mKickDialog.showDialog();
    }

    /**
     * Dispatches by identity against the views registered in registerListener; any other view is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == this) {
            hideView();
        } else if (v == mkickMemberTv) {
            kickMember();
        } else if (v == mForbidSpeakingTv) {
            silentUser();
        } else if (v == mAttentionActionTv) {
            // The refer tag is passed along with the current anchor object.
            UserFollower.INSTANCE.doFollowAction(mAnchor, true, mRefer);
        } else if (v == mUserHomePageTV) {
            // getUserInfo reads mAnchor directly, so this branch expects a profile to be loaded.
            UserInfoActivity.invoke(getContext(), getUserInfo());
        } else if (v == mReportMemberTv) {
            userReport();
        }
    }

    /**
     * Copies uid, nickname, picture and follow state into a new UserInfo; it requires mAnchor to
     * be non-null.
     */
    private UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        info.uid = mAnchor.uid;
        info.nickName = mAnchor.nickName;
        info.picAddress = mAnchor.picAddress;
        info.isFocus = mAnchor.isFocus;
        return info;
    }

    /**
     * After the base hide runs, any animation set on this view itself is cleared.
     */
    @Override
    public void hideView() {
        super.hideView();
        clearAnimation();
    }

    /**
     * Called on each show and on each retry from the load status view. Every call starts a new
     * request without cancelling earlier ones; a reply for a user no longer shown is ignored.
     */
    private void loadAnchorData() {
        // Hides the previous content and resets the status view before the request goes out.
        mAnchorInfoLayout.setVisibility(View.INVISIBLE);
        mLoadStatusView.setStatus(0, "");
        // If A is shown and then B is shown before A's reply arrives, A's callbacks see
        // requestedId "A" but mAnchorId "B" and return without touching the UI.
        final String requestedId = mAnchorId;
        new LiveAnchorInfoTask(getContext(), mAnchorId, new LiveAnchorInfoTask.LiveUserInfoListener() {

            @Override
            public void getUserInfoFail() {
                if (!TextUtils.equals(requestedId, mAnchorId)) {
                    return;
                }
                mLoadStatusView.setStatus(4, "");
            }

            @Override
            public void getUserInfoSuccess(LiveUserInfoContent content) {
                if (!TextUtils.equals(requestedId, mAnchorId)) {
                    return;
                }
                // The status is set first, and then the profile is stored and rendered.
                mLoadStatusView.setStatus(3, "");
                mAnchor = content.anchor;
                setAnchorValue();
            }
        }).start();
    }

    /**
     * Shows a progress dialog and posts a silence request for the shown user. Every outcome,
     * whether auth failure, error or a server reply, ends in dismiss with a toast.
     */
    private void silentUser() {
        final ProgressDialog dialog = MProgressDialog.dialog(mActivity, "正在禁言...");
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().SILENT_USER;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> postParams = PostParams.getPostParams(WaquAPI.getInstance().SILENT_USER);
                // fanUid comes from mAnchor, which this button only shows for once a profile has
                // loaded.
                postParams.put("fanUid", mAnchor.uid);
                // The room id is sent only when a live room is known and its lsid is non-empty.
                if (mLive != null && StringUtil.isNotNull(mLive.lsid)) {
                    postParams.put("lsid", mLive.lsid);
                }
                return postParams;
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                dismiss("禁言失败,请重试!");
            }

            @Override
            protected void onError(int errorCode, RequestError error) {
                dismiss("禁言失败,请重试!");
            }

            @Override
            protected void onSuccess(ResultInfoContent content) {
                // On a reply that is not a success, the server's own message is shown as the
                // toast.
                if (content.success) {
                    dismiss("禁言成功");
                } else {
                    dismiss(content.msg);
                }
            }

            // The progress dialog is dismissed only while the host activity is not finishing, but
            // the toast is shown in every case.
            private void dismiss(String tip) {
                if (dialog != null && LiveAnchorView.this.getContext() instanceof Activity
                        && !((Activity) LiveAnchorView.this.getContext()).isFinishing()) {
                    dialog.dismiss();
                }
                CommonUtil.showToast(tip);
            }
        }.start(1, ResultInfoContent.class);
    }

    /**
     * Both error and empty results from the status view retry the same load.
     */
    @Override
    public void onError() {
        loadAnchorData();
    }

    @Override
    public void onEmptyError() {
        loadAnchorData();
    }

    /**
     * 举报用户
     */
    private void userReport() {
        // The reasons come from a string array resource, and the tapped item's text becomes the
        // report reason.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final String[] reportArrays = mActivity.getResources().getStringArray(R.array.report_user_content);
        builder.setCancelable(true);
        // Each pick starts a new ReportTask that holds this view only weakly.
        builder.setItems(reportArrays, (dialog, which) -> new ReportTask(LiveAnchorView.this, reportArrays[which]).start(1, ResultInfoContent.class));
        // The dialog is built and shown only while the activity is not finishing.
        if (!mActivity.isFinishing()) {
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * A static nested class carries no implicit reference to the view. The weak reference lets the
     * view be collected while a report is pending, and every callback first checks that the owner
     * still exists and that its activity is not finishing.
     */
    private static class ReportTask extends GsonRequestWrapper<ResultInfoContent> {

        /**
         * The reason text the user picked from the list.
         */
        private String reason;

        private WeakReference<LiveAnchorView> mOwner;

        private ReportTask(LiveAnchorView context, final String reason) {
            super();
            this.reason = reason;
            mOwner = new WeakReference<>(context);
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().REPORT;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            LiveAnchorView owner = this.mOwner.get();
            ArrayMap<String, String> postParams = null;
            // Parameters are built only while the owner is alive and its activity is not
            // finishing; otherwise null is returned.
            if (owner != null && owner.mActivity != null && !owner.mActivity.isFinishing()) {
                postParams = PostParams.getPostParams(generalUrl());
                postParams.put("reason", reason);
                // The reported id is read from the owner when the parameters are built.
                postParams.put("wid", owner.mAnchorId);
                // The category and type values are fixed for every report sent from this card.
                postParams.put("category", "anchor");
                postParams.put("type", "firebullUser");
            }
            return postParams;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            LiveAnchorView owner = this.mOwner.get();
            if (owner != null && owner.mActivity != null && !owner.mActivity.isFinishing()) {
                CommonUtil.showToast(owner.mActivity.getString(R.string.s_report_fail));
                // A 403 (HTTP Forbidden) also logs the user out, on top of the failure toast.
                if (errorCode == 403) {
                    BullApplication.getInstance().logout("anchor_view");
                }
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            LiveAnchorView owner = this.mOwner.get();
            if (owner != null && owner.mActivity != null && !owner.mActivity.isFinishing()) {
                CommonUtil.showToast(owner.mActivity.getString(R.string.s_report_fail));
            }
        }

        @Override
        protected void onSuccess(ResultInfoContent content) {
            LiveAnchorView owner = this.mOwner.get();
            if (owner != null && owner.mActivity != null && !owner.mActivity.isFinishing()) {
                // A null reply is treated as a failure.
                if (content != null && content.success) {
                    CommonUtil.showToast(owner.mActivity.getString(R.string.s_report_success));
                } else {
                    String tips = owner.mActivity.getString(R.string.s_report_fail);
                    // The server's message is preferred when it is non-empty, and the generic
                    // failure string is used otherwise.
                    CommonUtil.showToast(content != null && StringUtil.isNotNull(content.msg) ? content.msg : tips);
                }
            }
        }
    }

}
